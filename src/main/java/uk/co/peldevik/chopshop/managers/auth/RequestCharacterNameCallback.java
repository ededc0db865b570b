/*
 * A callback that returns a local name string through onResult.
 */
package uk.co.peldevik.chopshop.managers.auth;

public interface RequestCharacterNameCallback {

    void onResult(String localName);
}
