/*
 * A command-line tool that turns a license number of the form 12345-67890-12345-67890 into a
 * ten-letter password. Each letter is a base letter plus one number group taken modulo a fixed
 * value.
 */
package com.talrabex.insight.server;

public class ConnectionPasswordGenerator
{

	public static void main(String[] args)
	{
		if (args.length != 1 || args[0] == null)
		{
			System.out.println("\nUsage:\njava ConnectionPasswordGenerator [license-number]");
			return;
		}

		String license = args[0];

		// The length 23 fits four five-digit groups and three separators. The substrings skip the
		// separators and never check them.
		if (license.length() != 23)
		{
			incorrectFormat();
			return;
		}

		try
		{
			int numbers[] = { 0, 0, 0, 0 };

			//  parse according to format 11111-22222-33333-44444
			numbers[0] = Integer.parseInt(license.substring(0, 5));
			numbers[1] = Integer.parseInt(license.substring(6, 11));
			numbers[2] = Integer.parseInt(license.substring(12, 17));
			numbers[3] = Integer.parseInt(license.substring(18, 23));

			System.out.println("Generating password for "+
								numbers[0] +"-"+ numbers[1] +"-"+ numbers[2] +"-"+ numbers[3]);

			// For example, a first group of 12345 gives 'A'+5, 'A'+9 and 'A'+0, so the password
			// starts with FJA.
			char newPw[] = {
					(char)('A'+ (numbers[0]%20)),
					(char)('A'+ (numbers[0]%12)),
					(char)('A'+ (numbers[0]%5)),
					(char)('A'+ (numbers[1]%16)),
					(char)('A'+ (numbers[1]%4)),
					(char)('A'+ (numbers[2]%23)),
					(char)('A'+ (numbers[3]%24)),
					(char)('A'+ (numbers[1]%19)),
					(char)('A'+ (numbers[3]%6)),
					(char)('K'+ (numbers[2]%6)),
			};

			System.out.println("Password: "+ (new String(newPw)));
		}
		catch (NumberFormatException nfexc)
		{
			incorrectFormat();
			return;
		}
	}

	public static void incorrectFormat()
	{
		System.out.println("Incorrect license number format.  Use format 12345-67890-12345-67890.");
	}
}
