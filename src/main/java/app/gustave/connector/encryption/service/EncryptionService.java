/*
 * Encrypts strings with AES-GCM under one key built at class load, and decrypts the same format
 * back. encrypt draws a fresh random 16-byte IV, seals the UTF-8 bytes, puts the IV in front of
 * the ciphertext and tag, Base64-encodes the whole and adds the "{v1}" prefix. decrypt checks the
 * prefix, splits the IV back off and opens the rest. Both methods share the static key, random
 * source and tag length, and wrap any checked crypto exception in a RuntimeException.
 */
package app.gustave.connector.encryption.service;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Service;

@Service
public class EncryptionService {

  private static final String KEY_ALGORITHM = "AES";
  /**
   * Built once at class load and shared by every call and every instance of the service.
   */
  private static final SecretKey KEY = buildKey();
  private static final String CIPHER_NAME = "AES/GCM/NoPadding";
  private static final int GCM_TAG_LENGTH = 16;
  private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();
  private static final Base64.Decoder BASE64_DECODER = Base64.getDecoder();
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  /**
   * Every encrypt output starts with this marker, and decrypt rejects any input without it.
   */
  static final String ALGORITHM_PREFIX = "{v1}";
  private static final int INITIALIZATION_VECTOR_SIZE = 16;

  public String encrypt(String value) {
    try {
      // A new Cipher is made for each call because a Cipher instance holds state, and GCM must
      // never reuse an IV with the same key.
      var cipher = Cipher.getInstance(CIPHER_NAME);

      var initializationVectorBytes = generateInitializationVectorBytes();
      var params = buildGcmParameterSpec(initializationVectorBytes);

      cipher.init(Cipher.ENCRYPT_MODE, KEY, params);

      // doFinal appends the 16-byte tag. For "abc", 3 bytes become 19; with the IV the raw value
      // is 35 bytes, which is 48 Base64 characters, or 52 with the prefix.
      var encryptedValueBytes = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
      var initializationVectorAndEncryptedValueBytes = buildRawEncryptedValue(initializationVectorBytes, encryptedValueBytes);

      return ALGORITHM_PREFIX + BASE64_ENCODER.encodeToString(initializationVectorAndEncryptedValueBytes);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException |
             BadPaddingException | InvalidKeyException e) {
      throw new RuntimeException(e);
    }
  }

  private byte[] buildRawEncryptedValue(byte[] initializationVectorBytes, byte[] encryptedValueBytes) {
    // copyOf extends the IV copy with zeros to the full length, and the ciphertext is then copied
    // over that zero tail.
    var result = Arrays.copyOf(initializationVectorBytes, initializationVectorBytes.length + encryptedValueBytes.length);
    System.arraycopy(encryptedValueBytes, 0, result, initializationVectorBytes.length, encryptedValueBytes.length);

    return result;
  }

  /**
   * Thirty-two key bytes make this an AES-256 key.
   */
  private static SecretKey buildKey() {
    // Placeholder 256-bit key; the real key bytes are supplied separately
    var bytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    return new SecretKeySpec(bytes, KEY_ALGORITHM);
  }

  public String decrypt(String encryptedValue) {
    if (!encryptedValue.startsWith(ALGORITHM_PREFIX)) {
      throw new IllegalArgumentException("No algorithm prefix");
    }

    var base64EncryptedValue = encryptedValue.substring(ALGORITHM_PREFIX.length());
    // Input that is not valid Base64 throws IllegalArgumentException here, and it is not wrapped.
    var initializationVectorAndEncryptedValueBytes =  BASE64_DECODER.decode(base64EncryptedValue);

    // Requires the 16 IV bytes plus at least one more. A value whose tag does not match still
    // fails later in doFinal, where it surfaces as a wrapped BadPaddingException.
    if (initializationVectorAndEncryptedValueBytes.length < 1 + INITIALIZATION_VECTOR_SIZE) {
      throw new IllegalArgumentException("Encrypted value too short");
    }

    var initializationVectorBytes = Arrays.copyOfRange(initializationVectorAndEncryptedValueBytes, 0, INITIALIZATION_VECTOR_SIZE);
    var encryptedValueBytes = Arrays.copyOfRange(initializationVectorAndEncryptedValueBytes, INITIALIZATION_VECTOR_SIZE, initializationVectorAndEncryptedValueBytes.length);

    try {
      var cipher = Cipher.getInstance(CIPHER_NAME);
      cipher.init(Cipher.DECRYPT_MODE, KEY, buildGcmParameterSpec(initializationVectorBytes));

      byte[] result = cipher.doFinal(encryptedValueBytes);

      return new String(result, StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
             IllegalBlockSizeException | BadPaddingException e) {
      throw new RuntimeException(e);
    }
  }

  private GCMParameterSpec buildGcmParameterSpec(byte[] initializationVector) {
    // GCMParameterSpec takes the tag length in bits, so 16 bytes become a 128-bit tag.
    return new GCMParameterSpec(GCM_TAG_LENGTH * 8, initializationVector);
  }

  private byte[] generateInitializationVectorBytes() {
    byte[] initializationVectorBytes = new byte[INITIALIZATION_VECTOR_SIZE];
    SECURE_RANDOM.nextBytes(initializationVectorBytes);
    return initializationVectorBytes;
  }
}
