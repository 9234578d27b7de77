/**
 * Holds one int set from the constructor's third argument.
 */
public final class Marker {

    public int value;

    public Marker(boolean unused0, boolean unused1, int seed) {
        value = seed;
    }
}
