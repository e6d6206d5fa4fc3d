/*
 * Four constants, one for each tab: me, diary, medicines and support.
 */
package uk.org.branevan.epilepsyaction.enums;

public enum TabTag {
  TAB_TAG_ME,
  TAB_TAG_DIARY,
  TAB_TAG_MEDICINES,
  TAB_TAG_SUPPORT
}
