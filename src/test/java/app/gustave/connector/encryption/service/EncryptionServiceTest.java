/*
 * Checks that encryption round-trips text, including non-ASCII and empty text. Two encryptions of
 * the same text must differ, and decrypt must refuse text without the prefix, too short to decode,
 * or changed after encryption.
 */
package app.gustave.connector.encryption.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

class EncryptionServiceTest {

    private final EncryptionService encryptionService = new EncryptionService();

    @Test
    void encryptsWithAFreshVectorAndDecryptsBack() {
        String first = encryptionService.encrypt("jeton-é");
        String second = encryptionService.encrypt("jeton-é");

        assertThat(first).startsWith(EncryptionService.ALGORITHM_PREFIX).isNotEqualTo(second);
        assertThat(encryptionService.decrypt(first)).isEqualTo("jeton-é");
        assertThat(encryptionService.decrypt(encryptionService.encrypt(""))).isEmpty();
    }

    @Test
    void rejectsValuesItDidNotProduce() {
        String encrypted = encryptionService.encrypt("jeton");
        char last = encrypted.charAt(encrypted.length() - 2);
        // The second-to-last character is swapped between 'A' and 'B', so it always changes while
        // the length and the last character stay the same.
        String tampered = encrypted.substring(0, encrypted.length() - 2) + (last == 'A' ? 'B' : 'A') + encrypted.charAt(encrypted.length() - 1);

        assertThatThrownBy(() -> encryptionService.decrypt("jeton")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> encryptionService.decrypt(EncryptionService.ALGORITHM_PREFIX + "AAAA")).isInstanceOf(IllegalArgumentException.class);
        // Only a RuntimeException is required for the altered value, not specifically
        // IllegalArgumentException.
        assertThatThrownBy(() -> encryptionService.decrypt(tampered)).isInstanceOf(RuntimeException.class);
    }
}
