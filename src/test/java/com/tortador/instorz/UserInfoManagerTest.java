/*
 * Checks how UserInfoManager marks profile fields for sync. A save marks a field only when its
 * trimmed value is not blank and differs from the stored one. updateLocalStatusToSynced clears the
 * marks, and delete removes both the value and its mark. The user id survives the delete of
 * another field.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.ProfileField;

/** Which profile fields are marked for sync to the server. */
public class UserInfoManagerTest extends AppTest {

  @Test
  public void onlyChangedProfileFieldsAreMarkedForSyncUntilSynced() {
    onDevice();
    UserInfoManager manager = Instorzapp.userInfoManager;
    manager.saveUserId("user9");
    manager.saveFbId("fb42");
    manager.saveFbGender(" female ");
    manager.saveFbUsername("  ");
    List<ProfileField> toSync = manager.getPropertiesToSync();
    assertTrue(toSync.containsAll(Arrays.asList(ProfileField.FB_ID, ProfileField.FB_GENDER)));
    assertFalse(toSync.contains(ProfileField.FB_USERNAME));
    String sent = new Gson().toJson(manager.getUserData(Arrays.asList(ProfileField.FB_ID, ProfileField.FB_GENDER)));
    // The gender was saved with spaces around it and is sent trimmed.
    assertTrue(sent, sent.contains("\"fbId\":\"fb42\"") && sent.contains("\"fbGender\":\"female\""));

    manager.updateLocalStatusToSynced(toSync);
    // Saving the same value again after the sync marks nothing.
    manager.saveFbId("fb42");
    assertTrue(manager.getPropertiesToSync().isEmpty());
    manager.saveFbId("fb43");
    assertEquals(Arrays.asList(ProfileField.FB_ID), manager.getPropertiesToSync());
    manager.delete(Arrays.asList(ProfileField.FB_ID));
    assertNull(manager.getFbId());
    assertTrue(manager.getPropertiesToSync().isEmpty());
    assertEquals("user9", manager.getUserId());
    // With nothing to sync, getUserData on the empty list returns null rather than an empty
    // object.
    assertNull(manager.getUserData(manager.getPropertiesToSync()));
  }
}
