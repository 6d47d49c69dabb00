package vpn.free.proxy.secure.model;

import android.util.Base64;

// Base64 encoding only, not real encryption
public class EncryptData {

    /**
     * Base64.DEFAULT wraps long output into lines.
     */
    public String encrypt(String originalString){

         return Base64.encodeToString(originalString.getBytes(),Base64.DEFAULT);
    }

    /**
     * Uses the default charset, like encrypt. Input that is not valid Base64 throws
     * IllegalArgumentException.
     */
    public String decrypt(String encodedString){
        return new String(Base64.decode(encodedString,Base64.DEFAULT));
    }
}
