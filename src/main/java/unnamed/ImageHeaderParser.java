package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads width and height from the header bytes of a JPEG, PNG or GIF held in buffer; fillBuffer
 * must be called first.
 */
public final class ImageHeaderParser
{
   private InputStream input;

	private int position;
	private int length = 0;

	private boolean inSection;
	private String lastToken;

	public int height;
	public int width;
	public byte[] buffer;

   public ImageHeaderParser(InputStream input)
   {
   	
   	inSection = false;
   	this.input = input;
   	lastToken = "";
   	this.height = 0;
   	this.width = 0;
   	this.position = 0;
   }

	/**
	* reads the dimensions info from a jpeg, gif or png
	*/
	public final boolean readDimensions()
	{
   	String token = "";
   	String hex1 = "";
		String hex2 = "";
   	
   	try
   	{
   		// Every byte comes back as lower-case hex without a leading zero, so 0x0a reads as "a";
   		// the length checks below pad such tokens to two digits.
   		if ((token = readHexByte()).startsWith("ff"))
   		{	// its a JPEG
   			
   			// check next byte
   			if ((token = readHexByte()).startsWith("d8"))
   			{
   				// get next tag
   				token = readHexByte();

   				if (!token.startsWith("ff"))
   				{
   					return false;
   				}

   				// Scans marker by marker until the buffer runs out; END and ERR are the reader's
   				// sentinels for end of data and failure.
   				while (!(token.startsWith("END") || token.startsWith("ERR")))
   				{
   					token = readMarker();

   					if (token.startsWith("d8"))
   					{
   						inSection = true;
   					} else if (token.startsWith("d9"))
   					{
   						inSection = false;
   					} else if (token.startsWith("c0") || token.startsWith("c1") || token.startsWith("c2"))
   					{
   						// Start-of-frame markers inside a d8...d9 pair, as an embedded image would
   						// be, are skipped so the outer frame's size is used.
   						if (!inSection)
   						{
   							// get length of Actual Data
								token = readHexByte();
								token = readHexByte();

								// read Data Precision
								token = readHexByte();

								// read height
								token = readHexByte();

								if (token.length() == 1)
								{
   								hex2 = "0" + token;
   							} else
   							{
   								hex2 = token;
   							}

								token = readHexByte();

								if (token.length() == 1)
								{
   								hex2 += "0" + token;
   							} else
   							{
   								hex2 += token;
   							}
   							
   							if (hex2.startsWith("END") || hex2.startsWith("ERR"))
   							{
   								return false;
   							}

								// JPEG stores height then width, each two bytes big-endian; for
								// example bytes 01 e0 give "01e0", 480.
								this.height = Integer.parseInt(hex2, 16);

								// Sizes outside 1..9999 are taken as a misread header and
								// rejected.
								if (this.height < 1 | this.height > 9999)
								{
			   					this.height = 0;
		   						return false;
								}

								// read width
								token = readHexByte();

								if (token.length() == 1)
								{
   								hex1 = "0" + token;
   							} else
   							{
   								hex1 = token;
   							}

								token = readHexByte();
								if (token.length() == 1)
								{
   								hex1 += "0" + token;
   							} else
   							{
   								hex1 += token;
   							}

   							if (hex1.startsWith("END") || hex1.startsWith("ERR"))
   							{
   								return false;
   							}

								this.width = Integer.parseInt(hex1, 16);

								if (this.width < 1 | this.width > 9999)
								{
			   					this.width = 0;
			   					return false;
								}
								
   							return true;
   						}
   					}
   				}
   				
   				this.width = 0;
   				this.height = 0;
   				
   				// there were no dimensions found
   				return false;
   				
   			} else
   			{
   				// its not a jpeg
   				return false;
   			}
   		} else if (token.startsWith("89"))
   		{
   			// expecting a PNG
   			
   			// check next letter
   			// the signature is 89,50,4E,47,0D,0A,1A,0A
   			if ((token = readHexByte()).startsWith("50"))
   			{
   				// next one
   				if ((token = readHexByte()).startsWith("4e"))
   				{
   					// next one
   					if ((token = readHexByte()).startsWith("47"))
   					{
   						// skip the next 11 bytes to get to the last letter of 'IHDR'
   						for (int i = 0; i < 11; i++)
   						{
   							// Skips the rest of the signature, the four-byte chunk length and
   							// "IHD", leaving the 'R' of the IHDR type next.
   							token = readHexByte();
   						}
   						
   						// read the last letter of 'IHDR'
   						token = readHexByte();
   		
   						// if we find 'IHDR', then we have width and height
   						// parameters available
   		
   						if (token.startsWith("52")) // 'R'
   						{
   							// width:
   							// We are interested in the next 4 bytes
   							// as they signify the width of the image
   							for (int i = 0; i < 4; i++)
   							{
   								token = readHexByte();
   		
   								if (token.length() == 1)
   								{
       								hex1 += "0" + token;
       							} else
       							{
       								hex1 += token;
       							}
   
       							if (token.startsWith("END") || token.startsWith("ERR"))
       							{
       								return false;
       							}
   							}
   		
   							// save the width
   							this.width = Integer.parseInt(hex1, 16);
   		
   							if (this.width < 1 | this.width > 9999)
   							{
   								this.width = 0;
   								return false;
   							}
   							
   							// read height
   							for (int i = 0; i < 4; i++)
   							{
   								token = readHexByte();
   		
   								if (token.length() == 1)
   								{
       								hex2 += "0" + token;
       							} else
       							{
       								hex2 += token;
       							}
   
       							if (token.startsWith("END") || token.startsWith("ERR"))
       							{
       								return false;
       							}
   							}
   		
   							this.height = Integer.parseInt(hex2, 16);
   		
   							if (this.height < 1 | this.height > 9999)
   							{
   								this.height = 0;
   								return false;
   							}
   							return true;
   		
   						} else
   						{
   							// we did not find the IHDR section
   							return false;
   						}
   					} else
   					{
   						// this is not a PNG
   						return false;
   					}
   				} else
   				{
   					// this is not a PNG
   					return false;
   				}
   			} else
   			{
   				// this is not a PNG
   				return false;
   			}
   		} else if (token.startsWith("47"))
   		{
   			// expecting a GIF

   			// next one
   			if ((token = readHexByte()).startsWith("49"))
   			{
   				// next one
   				if ((token = readHexByte()).startsWith("46"))
   				{
   					// next one
   					// the signautre is 47,49,46,38,(37|39),61
   					if ((token = readHexByte()).startsWith("38"))
   					{
   						// skip the next two
   						token = readHexByte();
   						token = readHexByte();
   						
   						// get width and height
   						token = readHexByte();
   						if (token.length() == 1)
   						{
       					hex1 = "0" + token;
       				} else if (token.startsWith("END") || token.startsWith("ERR"))
       				{
       					return false;
       				} else
       				{
       					hex1 = token;
   						}   						
   						
   						token = readHexByte();
   						if (token.length() == 1)
   						{
       					// GIF sizes are two bytes little-endian, so the second byte goes first:
       					// bytes 40 01 give "0140", 320.
       					hex2 = "0" + token + hex1;
       				} else if (token.startsWith("END") || token.startsWith("ERR"))
       				{
       					return false;
       				} else
       				{
       					hex2 = token + hex1;
   						}   						
   		
							this.width = Integer.parseInt(hex2, 16);
		
							if (this.width < 1 | this.width > 9999)
							{
		   					this.width = 0;
		   					return false;
							}
		   						
							hex1 = "";
							hex2 = "";
   						
   						// height has 2 bytes
   						token = readHexByte();
   						if (token.length() == 1)
   						{
       					hex1 = "0" + token;
       				} else if (token.startsWith("END") || token.startsWith("ERR"))
       				{
       					return false;
       				} else
       				{
       					hex1 = token;
   						}   						
   						
   						token = readHexByte();
   						if (token.length() == 1)
   						{
       					hex2 = "0" + token + hex1;
       				} else if (token.startsWith("END") || token.startsWith("ERR"))
       				{
       					return false;
       				} else
       				{
       					hex2 = token + hex1;
   						}   						

							this.height = Integer.parseInt(hex2, 16);
                         
							if (this.height < 1 | this.height > 9999)
							{
		   					this.height = 0;
		   					return false;
							}

	   					return true;
	   						
   					} else
   					{
   						// this is not a GIF
   						return false;
   					}
   				} else
   				{
   					// this is not a GIF
   					return false;
   				}
   			} else
   			{
   				// this is not a GIF
   				return false;
   			}
   		} else
   		{
   			// dont know what we are dealing with, so return false
   			return false;
   		}
   	} catch (Exception e)
   	{
    		System.out.println(e.getMessage());
			return false;
   	}
	}

	private String readHexByte()
	{
		try
		{
			// Returns "END" once length bytes have been read, so callers can test for it rather
			// than catch an exception.
			if (position >= length)
			{
				return "END";
			}

			position++;

			// read as byte and convert to hex string
			byte b = buffer[position - 1];
			// A negative byte is sign-extended, as 0xff gives "ffffffff"; keeping the last two
			// digits restores the byte value.
			String hex = Integer.toHexString(b);

			if (hex.length() > 2)
			{
				return hex.substring(hex.length() - 2);
			} else
			{
				return hex;
			}
		} catch (Exception e)
		{
    		System.out.println(e.getMessage());
    		return "ERR";
		}
	}

	private String readMarker()
	{
		lastToken = "";

		while (true)
		{
			// These literals compare by reference, which holds for the constants readHexByte
			// returns; a hex token never equals them, so the loop ends only through the breaks
			// below.
			if (lastToken == "END" || lastToken == "ERR" || lastToken == "ff")
			{
				break;
			}
			
			lastToken = readHexByte();
		
			if (lastToken == "END" || lastToken == "ERR")
			{
				break;
			}
		
			// Returns the byte after an ff, which is the marker code.
			if (lastToken.startsWith("ff"))
			{
				lastToken = readHexByte();
				break;
			}
		}

		return lastToken;
	}

	public final void fillBuffer(int size)
	{		
		// read the first bytes of the image into the buffer
		try
		{
			// A read may return fewer bytes than asked, so reading goes on until size bytes or
			// the end of the stream; length counts only the bytes read.
			buffer = new byte[size];

			int count = 0;
			while (length < size && (count = input.read(buffer, length, size - length)) > 0)
			{
				length += count;
			}
			System.out.println("*Done Reading" + length);
		} catch (IOException e)
		{
			System.out.println(e);
		}
	}
}
