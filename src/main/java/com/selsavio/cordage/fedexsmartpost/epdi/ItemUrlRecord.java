/*
 * Models one item URL line of the EPDI output. The URL is held as a DBString and checked for
 * length. It is rendered as "U", then a 199-wide alphaNumeric field, then CRLF. Equality and hash
 * code depend only on the URL.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.Nullable;

public class ItemUrlRecord extends EpdiRecord {
    private DBString url = DBString.of();

    public DBString getUrl() {
        return url;
    }

    public ItemUrlRecord(DBString url) {
        this.url = url;
    }

    public ItemUrlRecord() {
    }

    public void setUrl(DBString url) {
        this.url = url;
    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        // toString("") supplies the URL text for the length check. A URL of 200 or more characters
        // raises IncompleteDataException naming that URL, so nothing is rendered for it.
        if (getUrl().toString("").length() > 199) {
            throw new IncompleteDataException("Too long (> 199 chars) url for ItemUrlRecord: " + getUrl().toString(""));
        }
        return "U" +
                alphaNumeric(getUrl(), 199) +
                "\r\n";
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ItemUrlRecord that = (ItemUrlRecord) o;

        if (!url.equals(that.url)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
