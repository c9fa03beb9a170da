/*
 * Maps a protocol name string to the fixed data each PTZ protocol needs: a list of labelled
 * commands, a default device address and a message length. Each lookup is an independent static
 * if-else chain over the name, and they share no mutable state, so they can be called in any
 * order. The command lists are static arrays built once. Each entry takes a label (some with line
 * breaks) and two integers, and within most tables only one of the two integers is non-zero.
 */
package com.fennoza.viewerbase;

/** Provides access to lists of user-performable commands based on PTZ protocol */
public class CommandTables {

	/**
	 * Returned for "visca" and whenever the protocol is null or unrecognised, so callers always
	 * get an array, possibly of length zero, never null.
	 */
	private static final CommandDefinition EMPTY [] = {}; 
	private static final CommandDefinition VCC [] = {
		new CommandDefinition ("Toggle Night Mode", 1, 0),
	};
	/**
	 * "Record" and "Play" share the same second argument (7), so the label alone distinguishes
	 * them here.
	 */
	private static final CommandDefinition DH [] = {
		new CommandDefinition ("Store", 5, 0),
		new CommandDefinition ("Record", 7, 0),
		new CommandDefinition ("Play", 7, 0),
	};
	private static final CommandDefinition CYLINDERCAM2 [] = {
		new CommandDefinition ("Freeze Frame", 1, 0),
		new CommandDefinition ("Lux", 2, 0),
	};
	/**
	 * These four labels and third-argument values (1 to 4) are repeated as entries of MIRADOR.
	 */
	private static final CommandDefinition LMW [] = {
		new CommandDefinition ("Set Day Mode", 0, 1),
		new CommandDefinition ("Set Night Mode", 0, 2),
		new CommandDefinition ("Set Colour Mode", 0, 3),
		new CommandDefinition ("Set B&W Mode", 0, 4),
	};
	/**
	 * Camera selections 5 to 8 use second-argument values 9 to 12, because 5 to 8 are taken by the
	 * record entries further down.
	 */
	private static final CommandDefinition MIRADOR [] = {
	    new CommandDefinition ("Select Camera 1", 1, 0),
	    new CommandDefinition ("Select Camera 2", 2, 0),
	    new CommandDefinition ("Select Camera 3", 3, 0),
	    new CommandDefinition ("Select Camera 4", 4, 0),
	    new CommandDefinition ("Select Camera 5", 9, 0),
	    new CommandDefinition ("Select Camera 6", 10, 0),
	    new CommandDefinition ("Select Camera 7", 11, 0),
	    new CommandDefinition ("Select Camera 8", 12, 0),
	    new CommandDefinition ("Set Day Mode", 0, 1),
	    new CommandDefinition ("Set Night Mode", 0, 2),
	    new CommandDefinition ("Set Colour Mode", 0, 3),
	    new CommandDefinition ("Set B&W Mode", 0, 4),
	    new CommandDefinition ("Auto ICR On", 0, 5),
	    new CommandDefinition ("Auto ICR Off", 0, 6),
	    new CommandDefinition ("Start OS Record", 5, 0),
	    new CommandDefinition ("Stop OS Record", 6, 0),
	    new CommandDefinition ("Start Pod Record", 7, 0),
	    new CommandDefinition ("Stop Pod Record", 8, 0),
	};
	/**
	 * Returned for all four Pelco names ("pelco-d", "pelco-p", "pelco-ivc", "pelco-barra"); each
	 * "Aux n" label carries n as its third argument.
	 */
	private static final CommandDefinition PELCO [] = {
		new CommandDefinition ("Aux 1", 0, 1),
		new CommandDefinition ("Aux 2", 0, 2),
		new CommandDefinition ("Aux 3", 0, 3),
		new CommandDefinition ("Aux 4", 0, 4),
		new CommandDefinition ("Aux 5", 0, 5),
		new CommandDefinition ("Aux 6", 0, 6),
		new CommandDefinition ("Aux 7", 0, 7),
		new CommandDefinition ("Aux 8", 0, 8),
	};
	/**
	 * Shares its first eight entries with APEC_2, but its power entries use values 12 and 13 for
	 * "Power On 1" and "Power On 2", whereas APEC_2 uses 12 to 15 for on/off pairs.
	 */
	private static final CommandDefinition APEC_1 [] = {
		new CommandDefinition ("Select Camera 1", 1, 0),
		new CommandDefinition ("Select Camera 2", 2, 0),
		new CommandDefinition ("Select Camera 3", 3, 0),
		new CommandDefinition ("Select Camera 4", 4, 0),
		new CommandDefinition ("Start\nRecorder 1", 7, 0),
		new CommandDefinition ("Stop\nRecorder 1", 8, 0),
		new CommandDefinition ("Start\nRecorder 2", 9, 0),
		new CommandDefinition ("Stop\nRecorder 2", 10, 0),
		new CommandDefinition ("Power On 1", 12, 0),
		new CommandDefinition ("Power On 2", 13, 0),
	};
	/**
	 * Entries are not ordered by value: "Quad View" (11) sits before the recorder entries (7 to
	 * 10), and callers receive the array in this listed order.
	 */
	private static final CommandDefinition APEC_2 [] = {
		new CommandDefinition ("Select Camera 1", 1, 0),
		new CommandDefinition ("Select Camera 2", 2, 0),
		new CommandDefinition ("Select Camera 3", 3, 0),
		new CommandDefinition ("Select Camera 4", 4, 0),
		new CommandDefinition ("Select Camera 5", 5, 0),
		new CommandDefinition ("Select Camera 6", 6, 0),
		new CommandDefinition ("Quad View", 11, 0),
		new CommandDefinition ("Start\nRecorder 1", 7, 0),
		new CommandDefinition ("Stop\nRecorder 1", 8, 0),
		new CommandDefinition ("Start\nRecorder 2", 9, 0),
		new CommandDefinition ("Stop\nRecorder 2", 10, 0),
		new CommandDefinition ("Power On 1", 12, 0),
		new CommandDefinition ("Power Off 1", 13, 0),
		new CommandDefinition ("Power On 2", 14, 0),
		new CommandDefinition ("Power Off 2", 15, 0),
	};
	
	/**
	 * Camera and quad selections put their value in the third argument, while the sensor, gain,
	 * cross-hair and heater commands use the second.
	 */
	private static final CommandDefinition OXNA [] = {
		new CommandDefinition ("Select Camera 1", 0, 1),
		new CommandDefinition ("Select Camera 2", 0, 2),
		new CommandDefinition ("Select Camera 3", 0, 3),
		new CommandDefinition ("Select Camera 4", 0, 4),
		new CommandDefinition ("Quad View", 0, 5),
		new CommandDefinition ("Change\nover\nsensor", 3, 0),
		new CommandDefinition ("Gain +", 1, 0),
		new CommandDefinition ("Gain -", 2, 0),
		new CommandDefinition ("Toggle\nCross\nHairs", 4, 0),
		new CommandDefinition ("Heater\nHigh 10m", 5, 0),
		new CommandDefinition ("Heater\nLow 30m", 6, 0),
		new CommandDefinition ("Heater\nOff", 7, 0),
    };
    
    private static final CommandDefinition OXNA2 [] = {
		new CommandDefinition ("Change\nover\nsensor", 1, 0),
		new CommandDefinition ("Toggle\nThermal\nCamera", 2, 0),
		new CommandDefinition ("Toggle\nSlow/Fast", 8, 0),
		new CommandDefinition ("Heater\nOn", 3, 0),
		new CommandDefinition ("Heater\nOff", 4, 0),
		new CommandDefinition ("Extender", 7, 0),
		new CommandDefinition ("X-Y\nShift 0", 5, 0),
		new CommandDefinition ("PT 0", 6, 0),
    };

	private static final CommandDefinition OXNA3 [] = {
		new CommandDefinition ("Color\nWhite-Hot", 1, 0),
		new CommandDefinition ("Mono\nBlack-Hot", 2, 0),
		new CommandDefinition ("FOV 0", 3, 0),
		new CommandDefinition ("FOV 1", 4, 0),
		new CommandDefinition ("FOV 2", 5, 0),
		new CommandDefinition ("FOV 3", 6, 0),
		new CommandDefinition ("FOV 4", 7, 0),
		new CommandDefinition ("FOV 5", 8, 0),
    };
	
	private static final CommandDefinition OXNA4 [] = {
		new CommandDefinition ("LRT\nOn", 1, 0),
		new CommandDefinition ("LRT\nOff", 2, 0),
		new CommandDefinition ("LRT\nWhite Hot\nBlack Hot", 3, 0),
		new CommandDefinition ("LRT\nToggle\nFOV", 4, 0),
		new CommandDefinition ("LRT\nToggle\nEnhance", 5, 0),
		new CommandDefinition ("LRT\nGain Up", 6, 0),
		new CommandDefinition ("LRT\nGain Down", 7, 0),
		new CommandDefinition ("LRT\nSet Colour", 8, 0),
		new CommandDefinition ("LRT\nSet Mono", 9, 0),
		new CommandDefinition ("LRT\nAuto Focus", 10, 0),
		new CommandDefinition ("SRT\nWhite Hot\nBlack Hot", 11, 0),
		new CommandDefinition ("SRT\nToggle\nFOV", 12, 0),
		new CommandDefinition ("SRT\nStep\nGain", 13, 0),
		new CommandDefinition ("SRT\nStep\nEnhance", 14, 0),
	};
	
	/**
	 * Chosen by getCommandTable when the sonic-comms port is 40000 or above. It has the same
	 * labels as SONIC_COMMS_LOW with different values, plus two gain entries.
	 */
	private static final CommandDefinition SONIC_COMMS_HIGH [] = {
		new CommandDefinition ("Select Camera", 13, 0),
		new CommandDefinition ("Mode", 12, 0),
		new CommandDefinition ("Record", 8, 0),
		new CommandDefinition ("Play", 10, 0),
		new CommandDefinition ("Stop", 9, 0),
		new CommandDefinition ("Fast Back", 3, 0),
		new CommandDefinition ("Back", 4, 0),
		new CommandDefinition ("Forward", 5, 0),
		new CommandDefinition ("Fast Forward", 6, 0),
		new CommandDefinition ("Gain Up", 1, 0),
		new CommandDefinition ("Gain Down", 11, 0),
	};
	
	/**
	 * Chosen for sonic-comms ports below 40000, with values 1 to 9 in listed order.
	 */
	private static final CommandDefinition SONIC_COMMS_LOW [] = {
		new CommandDefinition ("Select Camera", 1, 0),
		new CommandDefinition ("Mode", 2, 0),
		new CommandDefinition ("Record", 3, 0),
		new CommandDefinition ("Play", 4, 0),
		new CommandDefinition ("Stop", 5, 0),
		new CommandDefinition ("Fast Back", 6, 0),
		new CommandDefinition ("Back", 7, 0),
		new CommandDefinition ("Forward", 8, 0),
		new CommandDefinition ("Fast Forward", 9, 0),
	};
	
	private static final CommandDefinition TELLEM4 [] = {
	    new CommandDefinition ("Select Camera 1", 1, 0),
	    new CommandDefinition ("Select Camera 2", 2, 0),
	    new CommandDefinition ("Select Camera 3", 3, 0),
	    new CommandDefinition ("Select Camera 4", 4, 0),
	    new CommandDefinition ("Select Camera 5", 5, 0),
	    new CommandDefinition ("Select Camera 6", 6, 0),
	    new CommandDefinition ("Quad View", 7, 0),
	};
	
	/* The following method returns the device's address based on the protocol.
	 */
	public static int getProtocolAddress (String protocol) {
		// Any name not matched below, for example "mirador" or one of the "oxna" names, falls
		// through and returns this 0x00.
		int addr = 0x00;
		// The name is compared exactly as given, with no lowercasing or trimming as the other two
		// lookups do, so callers must pass the lowercase form and a non-null string.
		if (protocol.equals ("vcc")) {
			addr = 0x09;
		} else if (protocol.equals ("dh")) {
			addr = 0x00;
		} else if (protocol.equals ("pelco-d")) {
			addr = 0xff;
		} else if (protocol.equals ("pelco-p")) {
			addr = 0x20;
		} else if (protocol.equals ("bbv")) {
			addr = 0x20;
		} else if (protocol.equals ("dennard")) {
			addr = 0xff;
		} else if (protocol.equals ("visca")) {
			addr = 0x06;			
		} else if (protocol.equals ("sonic-comms")) {
			addr = 0x06;
		} else if (protocol.equals ("lmw")) {
			addr = 0x00;
		} else if (protocol.equals ("apec-1")) {
			addr = 0x0a;
		} else if (protocol.equals ("apec-2")) {
			addr = 0x0a;
		} else if (protocol.equals ("tellem4")) {
			addr = 0x00;
		} else if (protocol.equals ("cylindercam2")) {
			addr = 0x00;
		} else if (protocol.equals ("pelco-ivc")) {
			addr = 0xff;
		} else if (protocol.equals ("pelco-barra")) {
			addr = 0xff;
		} else if (protocol.equals ("win-enc")) {
			addr = 0xff;
		}
		return addr;
	}
	
	/** The following method returns the command table based on PTZ protocol.  
	 * @param protocol the PTZ protocol
	 * @param port the video port. For Sonic-Comms cameras, the port selects the table. 
	 */
	public static CommandDefinition [] getCommandTable (String protocol, int port) {
		// A null protocol skips every branch and reaches the EMPTY return at the end.
		if (protocol != null) {
			// Normalising lets " Pelco-D " match "pelco-d"; the reassignment changes only the
			// local parameter.
			protocol = protocol.toLowerCase ().trim ();
			if (protocol.equals ("vcc")) {
				return VCC;
			} else if (protocol.equals ("visca")) {
				return EMPTY;
			} else if (protocol.equals ("mirador")) {
				return MIRADOR;
			} else if (protocol.equals ("lmw")) {
				return LMW;
			} else if (protocol.equals ("apec-1")) {
				return APEC_1;
			} else if (protocol.equals ("apec-2")) {
				return APEC_2;
			} else if (protocol.equals ("sonic-comms")) {
				// The port is used only for this protocol: port 40000 yields SONIC_COMMS_HIGH, and
				// 39999 yields SONIC_COMMS_LOW.
				if (port >= 40000) {
					return SONIC_COMMS_HIGH;
				} else {
					return SONIC_COMMS_LOW;
				}
			} else if (protocol.equals ("tellem4")) {
				return TELLEM4;
			} else if (protocol.equals ("dh")) {
				return DH;
			} else if (protocol.equals ("oxna")) {
				return OXNA;
			} else if (protocol.equals ("oxna2")) {
				return OXNA2;
			} else if (protocol.equals ("oxna3")) {
				return OXNA3;
			} else if (protocol.equals ("oxna4")) {
				return OXNA4;
			} else if (protocol.equals ("pelco-d")) {
				// The four Pelco branches return the same shared static array. Every result here
				// is a shared instance rather than a copy, so altering an element changes it for
				// all later callers.
				return PELCO;
			} else if (protocol.equals ("pelco-p")) {
				return PELCO;
			} else if (protocol.equals ("pelco-ivc")) {
				return PELCO;
			} else if (protocol.equals ("pelco-barra")) {
				return PELCO;
			} else if (protocol.equals ("cylindercam2")) {
				return CYLINDERCAM2;
			}
		}
		// Reached for null input and for names such as "pelco-d"-like strings not listed above,
		// e.g. "win-enc" or "dennard", which have an address but no command table.
		return EMPTY;
	}
	
	/** Returns the message length. The default length is 124.  
	 * @param protocol the PTZ protocol
	 * @param port the video port (not used)
	 * @return the message length for the protocol
	 */
	public static int getMessageLength (String protocol, int port) {
		// A null protocol falls through to the 124 default, just as an unrecognised name does.
		if (protocol != null) {
			protocol = protocol.toLowerCase ().trim ();
			if (protocol.equals ("vptz")) {
				// "vptz" is the only protocol given a length of zero.
				return 0;
			} else if (protocol.equals ("vcc")) {
				return 52;
			} else if (protocol.equals ("dh")) {
				return 52;
			} else if (protocol.equals ("pelco-d")) {
				return 28;
			} else if (protocol.equals ("pelco-p")) {
				return 28;
			} else if (protocol.equals ("dennard")) {
				return 4;
			} else if (protocol.equals ("bbv")) {
				return 12;
			} else if (protocol.equals ("visca")) {
				// 4 + 120 = 124, so visca ends up with the same value as the default.
				return 4 /* default message length for eVS */ + 120 /* data length for Visca */;
			} else if (protocol.equals ("sonic-comms")) {
				return 52;
			} else if (protocol.equals ("lmw")) {
				return 124;		
			} else if (protocol.equals ("mirador")) {
				return 124;		
			} else if (protocol.equals ("apec-1")) {
				// 4 + 56 = 60; apec-2 below uses the same sum.
				return 4 /* default message length for eVS */ + 56 /* data length for APEC */;
			} else if (protocol.equals ("apec-2")) {
				return 4 /* default message length for eVS */ + 56 /* data length for APEC */;
			} else if (protocol.equals ("tellem4")) {
				return 52;
			} else if (protocol.equals ("cylindercam2")) {
				return 124;
			} else if (protocol.equals ("pelco-ivc")) {
				return 28;
			} else if (protocol.equals ("pelco-barra")) {
				return 12;
			}
		}
		// Default for null or unmatched names; it equals the explicit 124 returned for lmw,
		// mirador and cylindercam2.
		return 124;
	}
}
