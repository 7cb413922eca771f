/*
 * Stand-in for the host platform: a text in the one language the stand-in knows.
 */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
