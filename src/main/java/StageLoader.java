/*
 * Builds a stage from a binary resource. loadStage reads a three-character ASCII tag, passes the
 * stream to the matching reader, and repeats until END, an unknown tag or a short read stops the
 * loop. Each reader takes a count byte and then fixed-size records, and stores the objects it
 * builds in GameState arrays. All readers share the stream through a static field, so they run
 * strictly in file order. Two-byte fields are stored low byte first. A read error inside a record
 * is swallowed and the earlier values are kept.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class StageLoader {
    public static TileLayer tileLayer;
    public static InputStream stream;
    public static DataInputStream data;   
    
    public static boolean loadStage(int stage) {
        int i = 0;
        boolean done = false;
        boolean success = true;
        int tag = 0;
        data = null;
        
        // A missing file gives a null stream. Reads through the wrapper then fail, the tag stays
        // empty, and the default case ends the load with false.
        stream = new Object().getClass().getResourceAsStream("/dat/stage" + (stage) + ".dat");
        data = new DataInputStream(stream);        
               
        if (stream != null) {
            stream = null;
        }
        
        // A fresh owner list for the traps read in this stage.
        GameState.trapOwner = new NodeList();
        
        String header = "";
        while (!done) {            
            for (i = 0; i < 3; ++i) {
                try {
                    // A failed read adds no character, so at the end of the data the tag comes out
                    // short and maps to the unknown code.
                    header = header + ((char) data.readUnsignedByte());
                } catch (Exception ex) {
                }
            }

            tag = headerCode(header);
            switch (tag) {
            	case 0: // PLT
            		success = readPlatforms();
            		break;            	
            	case 1: // BRR
                    success = readWalls();
                    break;            	
            	case 2: // MAP
            		success = readTiles();
                	break;   
            	case 3: // END
                    // success keeps the value from the last section. Every reader returns true, so
                    // a stage that reaches END returns true.
                    done = true;
                    break;
            	case 4: // EXO
            		success = readTraps();
            		break;            		
                case 5: // PCK 
                    success = readHazards();
                    break;              
                case 6: // CPV                        	
                	success = readPickups();
                	break;  
                	                   
                case 7: // TRT
                	success = readHoppers();
                	break;
                case 8: // GRT
                	success = readGrunts();
                	break;
                case 9: // GSW
                	success = readSpiders();
                	break;    
                	
                case 10: // EFD
                	success = readText();
                	break;                
                case 11: // CFG
                	success = readEvents();
                	break;
                	
                case 12: // NMP                       	
                	success = readEmpty();
                	break;                	                  	
                    
                default: // no header, or one the loader does not know: the stage ends here
                	success = false;
                	break;
            	}
            // Cleared so that the next three bytes form a new tag.
            header = "";
            if (!success) {
                done = true;
            }
        }
        try {
            // The stream is closed whether or not the load succeeded. Errors from closing are only
            // printed.
            data.close();
            data = null;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        return success;
    }

	private static boolean readTiles() {
		// read tiles
        int t;
        GameState.tiles = null;
        // GameState.tileCount must already be set when a MAP section is read. Each tile takes one
        // byte.
        GameState.tiles = new Marker[GameState.tileCount];
        for (t = 0; t < GameState.tileCount; ++t)
        {
            try {                
                // Stored values are one-based, so byte 0 becomes -1 and byte 1 becomes template 0.
                int templet = (data.readUnsignedByte() - 1);
                
                GameState.tiles[t] = new Marker(true, true, templet); 
                
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        TileLayer.setTileMap(GameState.tiles);
        
        return true;
	}
    // read platforms
    
    private static boolean readPlatforms() {
    	int i = 0;
    	int platformAmount = 0;
        try
        {
            // The count is one unsigned byte, so there are at most 255 platforms. A failed read
            // leaves 0 and an empty array.
            platformAmount = data.readUnsignedByte();
            
        }
        catch (Exception ex)
        {
        }
        GameState.platforms = null;
        GameState.platforms = new Span[platformAmount];        
        int startx = 0;
        int endx = 0;
        int y = 0;
        
        GameState.platformCount = platformAmount;
        for (i = 0; i < platformAmount; ++i)
        {
            try
            {
                // Shift binds tighter than |, so this is low | (high << 8). Bytes 0x2C then 0x01
                // give 44 + 256 = 300.
                startx = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                endx = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
            }
            catch (Exception ex) { }
            // Each platform record is 6 bytes: start x, end x and y.
            GameState.platforms[i] = new Span(startx, endx, y);
        }   	
		return true;
	}
    
	private static boolean readWalls() {
    	int index=0;
    	int wallAmount = 0;
        try
        {
            wallAmount = data.readUnsignedByte();           
        }
        catch (Exception ex) { }
        GameState.walls = null;
        GameState.walls = new Wall[wallAmount];
        GameState.wallCount = wallAmount;
        int start = 0;
        int finish = 0;
        int x = 0;        
        for (index = 0; index < wallAmount; ++index)
        {
            try
            {
                start = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                finish = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                x = data.readUnsignedByte() | data.readUnsignedByte() << 8;               
            }
            catch (Exception ex) { }
            // Each wall record is 6 bytes: start, finish and x, in that order.
            GameState.walls[index] = new Wall(start, finish, x);
        }
		return true;
	}    
	
    
    // TRAP
    private static boolean readTraps() {
    	
        int i = 0;
        int enemyAmount = 0;
        try {
            enemyAmount = data.readUnsignedByte();
        } catch (Exception ex) {
        }
        GameState.traps = null;
        GameState.traps = new Trap[enemyAmount];
        int x = 0;
        int y = 0;
        int templet = 0;
        int type = 0;
        for (i = 0; i < enemyAmount; ++i) {
            try {
            	// Trap records are 5 bytes, with the type byte first and then x and y. Type values
            	// 0 to 5 pass through unchanged.
            	templet = data.readUnsignedByte();            	
            } catch (Exception ex) {
            }
            switch (templet) {
                case 0: 
                    type = 0;
                    break;
                case 1: 
                    type = 1;
                    break;
                case 2: 
                    type = 2;
                    break;
                case 3: 
                    type = 3;
                    break;
                case 4: 
                    type = 4;
                    break;
                case 5: 
                    type = 5;
                    break;                                            
                default:
                    break;
            }
            
            try {
            	x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
            } catch (Exception ex) {
            }
            // Every trap shares GameState.trapOwner, which loadStage created fresh for this stage.
            GameState.traps[i] = new Trap(GameState.world, x, y, type, GameState.trapOwner);
            GameState.traps[i].revive();
            
        }
        
        return true;
	}

    private static boolean readHazards() {
        
        int i = 0;
        int num = 0;
        try {
        	num = data.readUnsignedByte();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        GameState.hazards = null;
        GameState.hazards = new Hazard[num];
        int x = 0;
        int y = 0;
        int type = 0;
        int templet = 0;
        for (i = 0; i < num; ++i) {
            try {
            	x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;                
                // Unlike trap records, hazard records put the type byte after the coordinates.
                templet = data.readUnsignedByte();
            } catch (Exception ex) {    
            	ex.printStackTrace();
            }
            // Unknown hazard types fall back to type 0.
            switch (templet) {
                case 0: 
                	type = 0;
                    break;
                case 1: 
                	type = 1;
                    break;
                case 2: 
                	type = 2;
                    break;                                                        
                default:
                	type = 0;
                    break;
            }            
            GameState.hazards[i] = new Hazard(GameState.world, x, y, type, true);
            GameState.hazards[i].wake();
        }
        
        return true;
	}
    
    
    private static boolean readPickups() {
    	// The score restarts at 0 whenever a CPV section is read.
    	GameState.score = 0;
    	int num = 0;
    	try {
    		num = data.readUnsignedByte();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        GameState.pickups = null;
        GameState.pickups = new Pickup[num];
        int x = 0;
        int y = 0;
        for (int i = 0; i < num; ++i) {
            try {
            	// Pickup records are 4 bytes: x and then y.
            	x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
            } catch (Exception ex) {
            }
            GameState.pickups[i] = new Pickup(x, y);
            GameState.pickups[i].markDone();
        }
        
        return true;
	}

    private static boolean readHoppers() {
    	
        int i = 0;
        int num = 0;
        try {
        	num = data.readUnsignedByte();
        } catch (Exception ex) {
        }
        GameState.hoppers = null;
        GameState.hoppers = new Hopper[num];
        
        int x = 0;
        int y = 0;
        for (i = 0; i < num; ++i) {
            try {
            	// Hopper records are 5 bytes. The fifth byte is consumed and ignored so that the
            	// next record starts at the right place.
            	x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                @SuppressWarnings("unused")
				int template = data.readUnsignedByte();
            } catch (Exception ex) {
            }            
            // The Hopper constructor also adds it to the world's hazards.
            GameState.hoppers[i] = new Hopper(x, y, GameState.world);
            GameState.hoppers[i].activate();
        }
        
        return true;
	}
    private static boolean readGrunts() {
        
        int i = 0;
        int num = 0;
        try {
        	num = data.readUnsignedByte();            
        } catch (Exception ex) {
        }
        GameState.grunts = null;
        GameState.grunts = new Grunt[num];
        int x = 0;
        int y = 0;
        int facing = 0;
        int state = 0;
        for (i = 0; i < num; ++i) {
            try {
            	// Grunt records are 6 bytes: x, a two-byte platform index, facing and the initial
            	// state.
            	x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                
                facing = data.readUnsignedByte();
                state = data.readUnsignedByte();
            } catch (Exception ex) {
            }
            // Facing values other than 0 and 1 fall back to 0.
            switch (facing) {
                case 0: 
                    facing = 0; 
                    break;
                case 1: 
                    facing = 1; 
                    break;
                default:
                    facing = 0; 
                    break;
            }
            // The second field chooses the platform the grunt stands on. PLT must therefore come
            // earlier in the file, and the index must be below platformCount. Otherwise the array
            // access throws out of loadStage.
            GameState.grunts[i] = new Grunt(x, facing, 0, GameState.world, GameState.platforms[y]);
            
            // State 0 sets patrol mode 0, states 1 and 2 set the state, and state 2 also activates
            // the grunt. Other values keep whatever the constructor set.
            switch (state) {
                case 0: 
                	GameState.grunts[i].patrolMode = 0; 
                	break;
                case 1:
                	GameState.grunts[i].setState(1); 
                	break;
                case 2: 
                	GameState.grunts[i].setState(2); 
                	GameState.grunts[i].activate();
                    break;
                default:
                	break;
            }
            GameState.grunts[i].markDone();
        }
        
        return true;
	}
    
    private static boolean readSpiders() {
        
        int i = 0;
        int spiderAmount = 0;
        try {
        	spiderAmount = data.readUnsignedByte();
        } catch (Exception ex) {
        }
        
        GameState.spiders = null;
        GameState.spiders = new Spider[spiderAmount];
        int x = 0;
        int y = 0;
        int templet = 0;
        int topMarker = 0;
        for (i = 0; i < spiderAmount; ++i) {
            try {
            	// Spider records are 6 bytes. Only x and y reach the Spider, and the last two
            	// bytes are consumed to keep the records aligned.
            	x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                templet = data.readUnsignedByte();
                topMarker = data.readUnsignedByte();
            } catch (Exception ex) {
            }
            GameState.spiders[i] = new Spider(x, y, GameState.world);
        }
        
        return true;
	}
    
    /**
     * An NMP tag has no payload, so the next bytes form the following tag.
     */
    private static boolean readEmpty() {
        return true;
	}

    // reads text entries and discards them
    private static boolean readText() {
    	         
        int i = 0;
        int textAmount = 0;
        try {
        	textAmount = data.readUnsignedByte();
        } catch (Exception ex) {
        }        
        int size = 0;
        int maxSize = 256;
        int templet = 0;
        char[] content = new char[maxSize];
        for (i = 0; i < textAmount; ++i) {
            try {            	  
            	// Each entry holds id, x, y, speed, a length byte, that many characters and three
            	// trailing bytes, 8 + length bytes in all.
            	int id = data.readUnsignedByte();
                int x = data.readUnsignedByte();
                int y = data.readUnsignedByte();
                int speed = data.readUnsignedByte();
                
                size = data.readUnsignedByte();                
                
                for (int j = 0; j < size; ++j)
                {
                	templet = data.readUnsignedByte();
                	content[j] = (char)templet;
                }
                // The length is one unsigned byte, at most 255, so the terminator always fits in
                // the 256-char buffer.
                content[size] = '\0';
                
                data.readUnsignedByte();
                data.readUnsignedByte();
                data.readUnsignedByte();
            } catch (Exception ex) {
            }
            
        }
         
        
        return true;
	}
    
    private static boolean readEvents() {
    	
    	int i;
    	int type = 0;
        int eventAmount = 0;
        int x = 0;
        int y = 0;
        int extra = 0;
        int facing = 0;
        try {
        	eventAmount = data.readUnsignedByte();
        } catch (Exception ex) {
        }                
        for (i = 0; i < eventAmount; ++i) {
            try {            	
                type = data.readUnsignedByte();                
            } catch (Exception ex) {
            }
            // Only type 0 has a payload. An event of any other type consumes just its type byte.
            if (0 == type) // player start position and facing
            {
            	try {
            		x = data.readUnsignedByte() | data.readUnsignedByte() << 8;
            		y = data.readUnsignedByte() | data.readUnsignedByte() << 8;
            		facing = data.readUnsignedByte();
            	} catch (Exception ex) {
            	}
            	switch (facing) {
                	case 0: 
                		extra = 0; 
                		break;
                	case 1: 
                		extra = 1; 
                		break;                   
                	default:
                		extra = 0; 
                		break;
            	} 
            	GameState.player.moveTo(x, y);
            	GameState.player.facing = extra;
            	GameState.player.standUp();
            	GameState.player.state = 1;
            }
        }
        
        return true;
	}
 
    /**
     * Gives the section code that loadStage switches on. Any text not listed here, including a
     * short or empty tag, gives 13, which the switch handles in its default case.
     */
    private static int headerCode(String value) {
    
        System.out.println("header: "+value);
        
    	// EVENT DATA HEADER - 3 letters
        if (value.equals("PLT"))
        	return 0;
        if (value.equals("BRR"))
            return 1; 
        if (value.equals("END")) // end of level
            return 3;
        if (value.equals("MAP")) // tiles
        	return 2;
        if (value.equals("PCK"))
        	return 5;
        if (value.equals("CPV"))
            return 6;
         
        if (value.equals("TRT"))
        	return 7;
        if (value.equals("GRT"))
            return 8;
        
        if (value.equals("GSW"))
        	return 9;
        if (value.equals("EFD"))
        	return 10;
        if (value.equals("CFG"))
        	return 11;    
        if (value.equals("EXO"))
            return 4;
        if (value.equals("NMP"))
            return 12;
        
        return 13;
    }
}
