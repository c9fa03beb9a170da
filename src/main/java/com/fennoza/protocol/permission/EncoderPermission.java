package com.fennoza.protocol.permission;

/**
 * Permission for an encoder
 * to connect to the server
 *
 */
public class EncoderPermission extends Permission {

		public String getKey() { return( "ENCODER"); 	}
		
		/**
		 * The only permission registered with the ENCODER role.
		 */
		public Role getRole() { return( Role.ENCODER);	}
		
		public String getDescription() {
			return( "Permission to connect to Server");
	}
}
