/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and a fixed initialization
 * vector, carrying ciphertext as single-line Base64 text. Both methods return null when the key is
 * not exactly 16 characters long. encrypt lets cipher errors propagate, while decrypt catches them
 * and returns null.
 */
package com.lanbelio.algorithm;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Aes 
{  
	private final static String ALGORITHM = "AES";
	private final static String ALGORITHM_MODE = "AES/CBC/PKCS5Padding";
	/**
	 * The IV bytes come from getBytes() in the platform default charset, and encrypt and decrypt
	 * must build the same IV for a round trip to succeed.
	 */
	private final static String ALGORITHM_IV = "6HbN2vadZB4mYiH1";
	
	public static String encrypt(String data, String key) throws Exception
	{
		String encrypted = null;
		
		if (key != null && key.length() == 16)
		{
		    byte[] raw = key.getBytes("utf-8");
		    
		    SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		    
		    Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);
		    
		    IvParameterSpec iv = new IvParameterSpec(ALGORITHM_IV.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
		    
		    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		    
		    byte[] result = cipher.doFinal(data.getBytes("utf-8"));
		    
		    // NO_WRAP yields one line with no line breaks, which matches the NO_WRAP decode in
		    // decrypt.
		    encrypted = Base64.encodeToString(result, Base64.NO_WRAP);
		}
		
	    return encrypted;       
	}  
	    
	public static String decrypt(String encrypted, String key) throws Exception  
	{
		String decrypted = null;
		
		try
		{
			if (key != null && key.length() == 16)
			{			    
			    byte[] raw = key.getBytes("utf-8");
			    
			    SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
			    
			    Cipher cipher = Cipher.getInstance(ALGORITHM_MODE);
			    
			    IvParameterSpec iv = new IvParameterSpec(ALGORITHM_IV.getBytes());
			    
			    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			    
			    // Malformed Base64 throws here and is caught by the outer handler, so decrypted
			    // stays null.
			    byte[] decoded = Base64.decode(encrypted, Base64.NO_WRAP);
			    
			    try
			    {  
			        // A wrong key or corrupted ciphertext usually fails the padding check here;
			        // the exception is printed and null is returned.
			        byte[] result = cipher.doFinal(decoded);
			        
			        decrypted = new String(result, "utf-8");
			    } 
			    catch (Exception e)
			    { 
			        e.printStackTrace();  
			    }
			}
		}
		catch (Exception e)
		{
	        e.printStackTrace();  
		}
		
	    return decrypted;
	}  
}
