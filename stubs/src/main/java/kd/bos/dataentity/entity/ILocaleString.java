/*
 * Stand-in for the host platform: a multi-language text.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
