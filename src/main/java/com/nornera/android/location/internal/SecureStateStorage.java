/*
 * Stores the same tables as StateStorage but encrypts the JSON text columns on write and decrypts
 * them on read with CryptoUtils. It does this by overriding the two hooks, serialize and
 * readColumn; the limits, queries and table layout are inherited unchanged.
 */
package com.nornera.android.location.internal;

import android.database.Cursor;

import com.nornera.android.core.private_.CryptoUtils;

import org.json.JSONObject;

public class SecureStateStorage extends StateStorage
{

    private SecureStateStorage(SecureStateStorageBuilder builder)
    {
        super(builder);
    }

    @Override
    protected String readColumn(int index, Cursor cursor) throws Exception
    {
        // A missing column (index -1) or a SQL NULL gives null without calling decrypt.
        String value = index > -1 ? cursor.getString(index) : null;
        return value != null ? CryptoUtils.decrypt(value) : null;
    }

    @Override
    protected String serialize(JSONObject jsonObject) throws Exception
    {
        return CryptoUtils.encrypt(jsonObject.toString());
    }

    public static class SecureStateStorageBuilder extends StateStorageBuilder
    {

        public SecureStateStorage buildStorage()
        {
            return new SecureStateStorage(this);
        }

        @Override
        public StateStorage build()
        {
            // Lets code that holds the base builder type still get the encrypting storage.
            return buildStorage();
        }

    }

}
