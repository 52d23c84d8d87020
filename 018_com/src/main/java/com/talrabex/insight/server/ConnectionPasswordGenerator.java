package com.talrabex.insight.server;

/**
 * This is a special class used to generate client-to-server connection
 * passwords from a license number.
 */
public class ConnectionPasswordGenerator
{
	/** The main entry point for generating passwords.  A usage message
	 * will be displayed if the argument format is incorrect. */
	public static void main(String[] args)
	{
		if((args.length != 1) || (args[0] == null))
			System.out.println("\nUsage:\njava ConnectionPasswordGenerator [license-number]");
		else{
			String license = args[0];
			// The license must be exactly 23 characters: four five-digit groups with one separator
			// character between them, which is not checked.
			if(license.length() == 23){
				try{
					int ln1 = Integer.parseInt(license.substring(0,5));
					int ln2 = Integer.parseInt(license.substring(6,11));
					int ln3 = Integer.parseInt(license.substring(12,17));
					int ln4 = Integer.parseInt(license.substring(18,23));

					System.out.println("Generating password for " + ln1 + "-" + ln2 + "-" + ln3 + "-" + ln4);

					// Each password letter is an uppercase letter chosen by a remainder of one
					// license group; the ranges in the comments follow from the divisor used.
					char[] password = new char[10];
					password[0] = (char)(65 + (ln1 % 20)); // A - T
					password[1] = (char)(65 + (ln1 % 12)); // A - L
					password[2] = (char)(65 + (ln1 % 5));  // A - E
					password[3] = (char)(65 + (ln2 % 16)); // A - P
					password[4] = (char)(65 + (ln2 % 4));  // A - D
					password[5] = (char)(65 + (ln3 % 23)); // A - W
					password[6] = (char)(65 + (ln4 % 24)); // A - X
					password[7] = (char)(65 + (ln2 % 19)); // A - S
					password[8] = (char)(65 + (ln4 % 6));  // A - F
					// This letter starts at 75 rather than 65, so it falls in K to P instead of
					// starting at A.
					password[9] = (char)(75 + (ln3 % 6));  // K - P

					System.out.println("Password: " + new String(password));
				}catch(NumberFormatException nfexc){
					incorrectFormat();
				}
			}else{
				incorrectFormat();
			}
		}
	} /*main(String[])*/

	public static void incorrectFormat(){
		System.out.println("Incorrect license number format.  Use format 12345-67890-12345-67890.");
	} /*incorrectFormat*/

}
