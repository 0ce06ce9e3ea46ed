package nz.garravel;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

@NativePlugin
public class SecureStorage extends Plugin {

    /**
     * The same name is used as the KeyStore type and as the provider for key generation, so keys
     * stay inside the Android key store.
     */
    private final static String KEY_STORE_PROVIDER = "AndroidKeyStore";
    private final static String AES_CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final static String RSA_CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Set in load(); it names both the key store entry and the preferences file, so changing it
     * orphans all stored values.
     */
    private String alias;

    // Called automatically when the plugin is loaded
    @Override
    public void load() {

        // Sets the alias used for the key pair and the shared preferences.
        this.alias = "com.example.clientapp.secure-storage";

        // Attempts to generate an RSA key pair that will be used to encrypt/decrypt data.
        try {
            // A key pair is generated only on first load; regenerating it would make every stored
            // value undecryptable.
            if (!this.getAndroidKeyStore().containsAlias(alias)) {
                Calendar start = Calendar.getInstance(Locale.ENGLISH);
                Calendar end = Calendar.getInstance(Locale.ENGLISH);

                // The certificate is valid from now until 30 years ahead, for example from 2024 to
                // 2054.
                int encryptionYears = 30;
                end.add(Calendar.YEAR, encryptionYears);

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", KEY_STORE_PROVIDER);
                // This generator spec keeps the private key in the key store; only the
                // certificate's public key is readable directly.
                generator.initialize(new KeyPairGeneratorSpec.Builder(getContext())
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());

                // The returned pair is not kept; get and set look the keys up again by alias.
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Retrieves a stored value for the given key.
    @PluginMethod()
    public void get(PluginCall call) {
        String key = call.getString("key");
        // Empty and missing keys are rejected alike, so "" is never a stored key.
        if (key == null || key.equals("")){
            call.reject("Invalid key.");
            return;
        }

        // Attempts to fetch the stored encrypted data for the key from shared preferences.
        String storedValue = readFromPreferences(key);

        // If no data is stored for the key, resolve with null.
        if (storedValue == null) {
            try {
                // Responds with an explicit null value so the caller sees "value: null" rather
                // than a missing field.
                call.resolve(new JSObject("{ \"value\": null }"));
            } catch (Exception ignored) {
                // Falls back to an empty resolve if building the literal JSON object fails.
                call.resolve();
            }
            return;
        }

        try {

            // Gets the private key that will be used to decrypt the data.
            PrivateKey privateKey = (PrivateKey)this.getAndroidKeyStore().getKey(this.alias, null);

            // Attempts to decrypt the data.
            String value = decrypt(storedValue, privateKey);

            // Resolves the promise with the decrypted data.
            JSObject response = new JSObject();
            response.put("value", value);
            call.resolve(response);

        } catch (Exception e) {
            // Corrupt data, a missing key pair or a wrong key all surface here as a rejection
            // carrying the exception message.
            call.reject(e.getMessage());
        }

    }

    // Stores the given value under the given key.
    @PluginMethod()
    public void set(PluginCall call) {
        String key = call.getString("key");
        String value = call.getString("value");

        if (key == null || key.equals("")){
            call.reject("Invalid key.");
            return;
        }

        // Empty strings are rejected, so a stored value always decrypts to a non-empty string.
        if (value == null || value.equals("")){
            call.reject("Invalid value.");
            return;
        }

        // Any failure leaves the previous stored value untouched, because nothing is written until
        // encryption succeeds.
        try {

            // Gets the public key that will be used to encrypt the data.
            PublicKey publicKey = this.getAndroidKeyStore().getCertificate(this.alias).getPublicKey();

            // Attempts to encrypt the data.
            String encryptedValue = this.encrypt(value, publicKey);

            // Saves the encrypted data in shared preferences.
            writeToPreferences(key, encryptedValue);

            // Resolves only after commit has returned, so the value is on disk once the promise
            // settles.
            call.resolve();

        } catch (Exception e) {
            call.reject(e.getMessage());
        }

    }

    // Removes the stored data.
    @PluginMethod()
    public void clear(PluginCall call) {
        // Removes every entry in this plugin's preferences file; the key pair in the key store is
        // kept.
        clearPreferences();
        call.resolve();
    }

    // Gets the AndroidKeyStore.
    private KeyStore getAndroidKeyStore() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
        // Loading with null is how the Android key store is opened; it needs no password or
        // stream.
        keyStore.load(null);
        return keyStore;
    }

    // Attempts to encrypt the given data with a hybrid encryption approach.
    private String encrypt(String value, PublicKey publicKey) throws Exception {

        // Generates a symmetric key to encrypt the data.
        SecretKey secretKey = generateSymmetricKey();

        // This cipher performs symmetric encryption (AES).
        Cipher aesCipher = Cipher.getInstance(AES_CIPHER_TRANSFORMATION);

        // Initializes the cipher for encryption.
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // Gets the initialization vector (IV).
        byte[] iv = aesCipher.getIV();

        // Encrypts the data using the symmetric (AES) cipher.
        byte[] encryptedValue = aesCipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

        // This cipher performs asymmetric encryption (RSA).
        Cipher rsaCipher = Cipher.getInstance(RSA_CIPHER_TRANSFORMATION);

        // Initializes the cipher for encryption.
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Encrypt the symmetric key using the asymmetric (RSA) cipher.
        byte[] encryptedKey = rsaCipher.doFinal(secretKey.getEncoded());

        // Base64 output never contains "|", so the separator splits the record back into exactly
        // three parts.
        return TextUtils.join("|", new String[] {
                btoa(iv), // 0: The iv in base64.
                btoa(encryptedKey), // 1: The symmetric key in base64.
                btoa(encryptedValue), // 2: The encrypted value in base64.
        });
    }

    // Attempts to decrypt the given data with a hybrid encryption approach.
    private String decrypt(String data, PrivateKey privateKey) throws Exception {

        // Any record without exactly three parts, such as one written in another format, is
        // treated as corrupt.
        String[] elements = data.split("\\|");
        if (elements.length != 3) {
            throw new Exception("The stored data is corrupt.");
        }

        // Order must match encrypt: IV first, then the wrapped AES key, then the ciphertext.
        byte[] iv = atob(elements[0]);
        byte[] encryptedKey = atob(elements[1]);
        byte[] encryptedValue = atob(elements[2]);

        // This cipher performs asymmetric decryption (RSA).
        Cipher rsaCipher = Cipher.getInstance(RSA_CIPHER_TRANSFORMATION);

        // Initializes the cipher for decryption.
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);

        // Decrypt the symmetric key using the asymmetric (RSA) cipher.
        byte[] keyValue = rsaCipher.doFinal(encryptedKey);

        // Rebuild the symmetric key.
        SecretKey secretKey = new SecretKeySpec(keyValue, "AES");

        // This cipher performs symmetric decryption (AES).
        Cipher aesCipher = Cipher.getInstance(AES_CIPHER_TRANSFORMATION);

        // Initializes the cipher for decryption.
        aesCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

        // Decrypt the value using the symmetric (AES) cipher.
        byte[] value = aesCipher.doFinal(encryptedValue);

        // Decoding as UTF-8 mirrors the encoding used in encrypt, so non-ASCII text round-trips.
        return new String(value, StandardCharsets.UTF_8);
    }

    // Generates a symmetric key.
    private SecretKey generateSymmetricKey() throws Exception
    {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 128-bit key encodes to 16 bytes, small enough to fit in a single RSA PKCS#1 block.
        generator.init(128);
        return generator.generateKey();
    }

    // Fetches data from shared preferences.
    private String readFromPreferences(String key) {
        return this.getPreferences().getString(key, null);
    }

    // Writes data to shared preferences.
    private void writeToPreferences(String key, String value) {
        SharedPreferences.Editor edit = this.getPreferences().edit();
        edit.putString(key, value);
        // commit writes synchronously, unlike apply, so the data is saved before the call
        // resolves.
        edit.commit();
    }

    // Clears all data from the plugin's shared preferences.
    private void clearPreferences() {
        SharedPreferences.Editor edit = this.getPreferences().edit();
        edit.clear();
        edit.commit();
    }

    // Gets the shared preferences named after the alias.
    private SharedPreferences getPreferences() {
        // The preferences file is private to the app and named after the alias, which keeps it
        // apart from other preferences.
        return getActivity().getSharedPreferences(this.alias, Context.MODE_PRIVATE);

    }

    // Converts a base64 string to a byte array.
    static public byte[] atob(String value) {
        // DEFAULT decoding accepts the line breaks that btoa inserts.
        return Base64.decode(value, Base64.DEFAULT);
    }

    // Converts a byte array to a base64 string.
    static public String btoa(byte[] bytes) {
        // DEFAULT encoding wraps lines and adds a trailing newline; atob tolerates them.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
