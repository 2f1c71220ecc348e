/*
 * Encrypts and decrypts streams with DES in CBC mode, adding and removing PKCS7-style padding by
 * hand because both ciphers are created with NoPadding. The constructors take either raw key and
 * IV bytes or ready specs. Both go through the init chain, which builds a SecretKey and sets up
 * one cipher per direction with the same key and IV. encrypt and decrypt each consume their input
 * fully, write to the given output and close it. I/O errors are logged and not rethrown, so the
 * caller only sees whatever output was already written.
 */
package com.misarel.gsp.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesPKCS7Encrypter
{
  private static String TAG = DesPKCS7Encrypter.class.getName();
  /**
   * Both ciphers are set once in init and are used by every call on this instance.
   */
  Cipher dcipher;
  Cipher ecipher;

  DesPKCS7Encrypter(byte[] key, byte[] iv)
    throws Exception
  {
    init(key, iv);
  }

  DesPKCS7Encrypter(DESKeySpec keySpec, IvParameterSpec ivSpec)
  throws Exception {
	init(keySpec, ivSpec);
  }
  
  private void init(byte[] key, byte[] iv)
    throws Exception
  {
    init(new DESKeySpec(key), new IvParameterSpec(iv));
  }
  
  private void init(DESKeySpec keySpec, IvParameterSpec ivSpec)
    throws Exception
  {
	  SecretKey secretKey=SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	  init(secretKey,ivSpec);
  }
  
  private void init(SecretKey secretKey, IvParameterSpec ivSpec)
  throws Exception{
	  // With NoPadding the cipher adds nothing itself, so encrypt appends the padding bytes and
	  // decrypt strips them.
	  this.ecipher = Cipher.getInstance("DES/CBC/NoPadding");
	    this.dcipher = Cipher.getInstance("DES/CBC/NoPadding");
	    this.ecipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
	    this.dcipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
  }

  public void encrypt(InputStream inputStream, OutputStream outputStream)
  {
    try
    {
      CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, this.ecipher);
      int blockSize = this.ecipher.getBlockSize();
      byte[] buffer = new byte[blockSize];

      boolean finished = false;
      int readCount;
      do
      {
        readCount = 0;
        // Keeps reading until the block is full or a read returns 0 or -1, because one read may
        // return fewer bytes than asked for.
        for (int n; readCount < blockSize && (n = inputStream.read(buffer, readCount, blockSize - readCount)) > 0; )
          readCount += n;
        // A short block is the last one. With block size 8 and 13 input bytes, the second block
        // holds 5 bytes plus three 0x03 bytes. With 16 input bytes, a third read gets 0 and a
        // whole block of 0x08 is written, so at least one padding byte is always added.
        if (readCount < blockSize)
        {
          finished = true;
          // PKCS7 padding: fill the rest of the block with the pad length
          byte b = (byte)(blockSize - readCount);

          for (int m = readCount; m < blockSize; ++m)
            buffer[m] = b;
        }

        cipherOutputStream.write(buffer);
      }
      while (!finished);
      cipherOutputStream.close();
    }
    catch (IOException e)
    {
      HeLog.e(TAG, "Exception e in encrypt=", e);
    }
  }

  public void decrypt(InputStream inputStream, OutputStream outputStream)
  {
    try
    {
      PushbackInputStream cipherInputStream = new PushbackInputStream(new CipherInputStream(inputStream, this.dcipher));
      int blockSize = this.dcipher.getBlockSize();
      byte[] buffer = new byte[blockSize];
      // Reads one block, then peeks at one more byte to learn whether more data follows; only the
      // last block is checked for padding.
      for (int j = 0, next;
        (j = cipherInputStream.read(buffer)) >= 0; )
        if ((next = cipherInputStream.read()) >= 0)
        {
          cipherInputStream.unread(next);
          outputStream.write(buffer, 0, j);
        }
        else {
          // last block: strip PKCS7 padding if it is valid
          byte b = buffer[(blockSize - 1)];
          int k = j = blockSize - b;

          while ((j >= 0) && (j < blockSize) && (buffer[j] == b))
            ++j;

          if (j == blockSize)
            outputStream.write(buffer, 0, k);
          else
            outputStream.write(buffer);
        }

      outputStream.close();
    }
    catch (IOException e)
    {
      HeLog.e(TAG, "Exception e in encrypt=", e);
    }
  }
}
