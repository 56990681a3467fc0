package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A utility class used to hold a hashed string, which consists of the first several characters of a salt as represented
 * by ENCODED_SALT_SIZE plus the resulting crypt hash.
 */
public class EncryptedHash
{
    /**
     * Number of leading hash bytes treated as the encoded salt; getSalt returns exactly these.
     */
    private static final int ENCODED_SALT_SIZE = 11;
    private byte[] _hash;
    private byte[] _salt;
    public byte[] getValue()
    {
        // The getters hand out copies, so callers cannot change the stored hash or salt.
        if(_hash!=null)
            return Arrays.copyOf(_hash, _hash.length);
        return new byte[0];
    }
    
    /**
     *
     * @return a copy of the encrypted string
     */
    public String getValueAsString()
    {
        return new String(getValue());
    }

    public byte[] getSalt()
    {
        if(_salt!=null)
            return Arrays.copyOf(_salt, _salt.length);
        return new byte[0];
    }

    /**
     * Creates a new hash object to contain the provided hash
     *
     * @param hashBytes the byte form of the full hash (including the encoded salt)
     */
    public EncryptedHash(byte[] hashBytes)
    {
        // ArrayUtils.addAll with a null second array returns a copy of hashBytes, so later changes
        // to the caller's array do not reach this object.
        this._hash = ArrayUtils.addAll(hashBytes, null);
        this._salt = new byte[ENCODED_SALT_SIZE];
        // hashBytes must be non-null and at least 11 bytes long, or this copy throws; e.g. a
        // 13-byte hash gives a salt of its bytes 0 to 10.
        for (int i = 0; i < _salt.length; i++)
        {
            _salt[i] = _hash[i];
        }

    }

    /**
     * Creates a new hash object to contain the provided hashString
     *
     * @param stringHash the string form of the full hash (including the encoded salt)
     */
    public EncryptedHash(String stringHash)
    {
        this(EncodingUtils.getUTF8Bytes(stringHash));
    }
    @Override
    public String toString()
    {
        return getValueAsString();
    }
}
