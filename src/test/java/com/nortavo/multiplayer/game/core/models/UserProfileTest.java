/*
 * Checks UserProfile's name and photo validity after setting them through setN and setP.
 */
package com.nortavo.multiplayer.game.core.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserProfileTest {

    @Test
    public void guestAndEmptyNamesAreNotValidProfileNames() {
        UserProfile profile = new UserProfile();
        // Empty, guest-style and literal "null" names are rejected; an ordinary name passes.
        profile.setN("");
        assertFalse(profile.isValidName());
        profile.setN("Guest4711");
        assertFalse(profile.isValidName());
        profile.setN("null");
        assertFalse(profile.isValidName());
        profile.setN("Asha");
        assertTrue(profile.isValidName());
    }

    @Test
    public void defaultAvatarIsNotAValidPhoto() {
        UserProfile profile = new UserProfile();
        // A new profile's default photo counts as invalid until a real URL is set.
        assertFalse(profile.isValidPhoto());
        profile.setP("https://example.com/me.png");
        assertTrue(profile.isValidPhoto());
    }
}
