/*
 * Maps string tags to screen fragments and dialogs. It reuses a fragment the FragmentManager
 * already holds under that tag, and otherwise builds a new one through the matching class's static
 * newInstance. getEAFragmentByTag stamps the tag onto the returned fragment's tag field.
 * getDialogByTag first records the tag in the parent fragment's dialogTag. Each tag constant is
 * both the FragmentManager lookup key and the selector in the if-else chains, so reuse only
 * happens when a fragment was added to the manager under the same string.
 */
package uk.org.branevan.epilepsyaction.factories;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.dialogs.CheckListDialog;
import uk.org.branevan.epilepsyaction.dialogs.DatePickerFragment;
import uk.org.branevan.epilepsyaction.dialogs.DateTimePickerDialog;
import uk.org.branevan.epilepsyaction.dialogs.DoseStrengthDialog;
import uk.org.branevan.epilepsyaction.dialogs.SeizureDefaultsDialog;
import uk.org.branevan.epilepsyaction.dialogs.TimePickerFragment;
import uk.org.branevan.epilepsyaction.diary.CalendarFragment;
import uk.org.branevan.epilepsyaction.diary.RecordSeizureFragment;
import uk.org.branevan.epilepsyaction.diary.SeizureListFragment;
import uk.org.branevan.epilepsyaction.diary.ViewSeizureFragment;
import uk.org.branevan.epilepsyaction.me.EditMeAccountFragment;
import uk.org.branevan.epilepsyaction.me.EditSeizureTypeFragment;
import uk.org.branevan.epilepsyaction.me.MeAboutMeFragment;
import uk.org.branevan.epilepsyaction.me.MeAccountSignupFragment;
import uk.org.branevan.epilepsyaction.me.MeHomeFragment;
import uk.org.branevan.epilepsyaction.me.MeSettingsFragment;
import uk.org.branevan.epilepsyaction.me.MedicineTypesListFragment;
import uk.org.branevan.epilepsyaction.me.MyEpilepsyFragment;
import uk.org.branevan.epilepsyaction.me.SeizureTriggersListFragment;
import uk.org.branevan.epilepsyaction.me.SeizureTypesListFragment;
import uk.org.branevan.epilepsyaction.me.ViewMeAccountFragment;
import uk.org.branevan.epilepsyaction.me.ViewSeizureTypeFragment;
import uk.org.branevan.epilepsyaction.medicines.EditMedicineDoseFragment;
import uk.org.branevan.epilepsyaction.medicines.EditMedicineFragment;
import uk.org.branevan.epilepsyaction.medicines.MedicinesFragment;
import uk.org.branevan.epilepsyaction.medicines.ViewMedicineDoseFragment;
import uk.org.branevan.epilepsyaction.medicines.ViewMedicineFragment;
import uk.org.branevan.epilepsyaction.support.NewsPageFragment;
import uk.org.branevan.epilepsyaction.support.NewsPagesFragment;
import uk.org.branevan.epilepsyaction.support.SupportFragment;
import uk.org.branevan.epilepsyaction.support.SupportPageFragment;
import uk.org.branevan.epilepsyaction.support.SupportPagesFragment;

public class FragmentFactory {
  //
  // Static variables
  //
  private static String TAG = "FragmentFactory";
  
  //
  // Fragment tags
  //
  public static final String ME_HOME = "MeHome";
  /**
   * These strings are compared with equals against the requested tag and passed to
   * findFragmentByTag. Each value is distinct, so the order of the creation chain does not change
   * which fragment is built.
   */
  public static final String MY_EPILEPSY = "MyEpilepsy";
  public static final String ME_ABOUT_ME = "MeAboutMe";
  public static final String ME_SETTINGS = "MeSettings";
  public static final String SEIZURE_TYPES_LIST = "SeizureTypesList"; 
  public static final String SEIZURE_TRIGGERS_LIST = "SeizureTriggersList";
  public static final String EDIT_SEIZURE_TYPE = "EditSeizureType";
  public static final String VIEW_SEIZURE_TYPE = "ViewSeizureType";
  public static final String MEDICINE_TYPES_LIST = "MedicineTypesList";
  public static final String MEDICINES_HOME = "MedicinesHome";
  public static final String ME_ACCOUNT_SIGNUP = "MeAccountSignup";
  public static final String EDIT_ME_ACCOUNT = "EditMeAccount";
  public static final String VIEW_ME_ACCOUNT = "ViewMeAccount";
  public static final String CALENDAR = "Calendar";
  public static final String VIEW_MEDICINE = "ViewMedicine";
  public static final String EDIT_MEDICINE = "EditMedicine";
  public static final String VIEW_MEDICINE_DOSE = "ViewMedicineDose";
  public static final String EDIT_MEDICINE_DOSE = "EditMedicineDose";
  public static final String SUPPORT_HOME = "SupportHome";
  public static final String SUPPORT_PAGE = "SupportPage";
  public static final String SUPPORT_PAGES = "SupportPages";
  public static final String NEWS_PAGE = "NewsPage";
  public static final String NEWS_PAGES = "NewsPages";
  public static final String RECORD_SEIZURE = "RecordSeizure";
  public static final String VIEW_SEIZURE = "ViewSeizure";
  public static final String SEIZURE_LIST = "SeizureList";
  
  //
  // Dialog tags
  //
  public static final String DATE_TIME_PICKER_DIALOG = "DateTimePickerDialog";
  /**
   * Dialog tags follow the same rule as fragment tags: they are the lookup key in the manager and
   * the selector in getDialogByTag.
   */
  public static final String DATE_PICKER_DIALOG = "DatePickerDialog";
  public static final String TIME_PICKER_DIALOG = "TimePickerDialog";
  public static final String CHECK_LIST_DIALOG = "CheckListDialog";
  public static final String RECORD_SEIZURE_DEFAULTS_DIALOG = "RecordSeizureDefaultsDialog";
  public static final String DOSE_STRENGTH_DIALOG = "DoseStrengthDialog";
  
  /**
   * Lookup only, and it never creates anything. It yields null when the manager holds no fragment
   * under the tag, unlike getEAFragmentByTag.
   */
  public static EAFragment getCurrentFragment(String tag, FragmentManager fragMan) {
    return (EAFragment) fragMan.findFragmentByTag(tag);
  }
  
  /**
   * Returns the fragment already registered under tag if fragMan has one. Otherwise it builds a
   * fresh instance. When fragMan is null the lookup is skipped and a new fragment is always
   * created.
   */
  public static EAFragment getEAFragmentByTag(String tag, FragmentManager fragMan) {
    
    // EAFragment object
    EAFragment frag = null;
    
    // Check if this fragment is already displayed on the back stack
    if (fragMan != null) frag = (EAFragment) fragMan.findFragmentByTag(tag);
    // Nothing was found, so walk the chain. Because each branch calls tag.equals, tag must be
    // non-null here.
    if (frag == null) {
      // Only creation is logged, and only when DEBUG_FACTORY is set. A reused fragment produces no
      // log line.
      if (EAApplication.DEBUG_FACTORY) Log.d(TAG, "Creating fragment: " + tag);
      // A newly built fragment is not added to the manager by this method. So a second call with
      // the same tag before it is added creates another, separate instance.
      if (tag.equals(ME_HOME)) frag = MeHomeFragment.newInstance();
      else if (tag.equals(MY_EPILEPSY)) frag = MyEpilepsyFragment.newInstance();
      else if (tag.equals(ME_ABOUT_ME)) frag = MeAboutMeFragment.newInstance();
      else if (tag.equals(ME_SETTINGS)) frag = MeSettingsFragment.newInstance();
      else if (tag.equals(SEIZURE_TYPES_LIST)) frag = SeizureTypesListFragment.newInstance();
      else if (tag.equals(SEIZURE_TRIGGERS_LIST)) frag = SeizureTriggersListFragment.newInstance();
      else if (tag.equals(EDIT_SEIZURE_TYPE)) frag = EditSeizureTypeFragment.newInstance();
      else if (tag.equals(VIEW_SEIZURE_TYPE)) frag = ViewSeizureTypeFragment.newInstance();
      else if (tag.equals(MEDICINE_TYPES_LIST)) frag = MedicineTypesListFragment.newInstance();
      else if (tag.equals(CALENDAR)) frag = CalendarFragment.newInstance();
      else if (tag.equals(MEDICINES_HOME)) frag = MedicinesFragment.newInstance();
      else if (tag.equals(VIEW_MEDICINE)) frag = ViewMedicineFragment.newInstance();
      else if (tag.equals(EDIT_MEDICINE)) frag = EditMedicineFragment.newInstance();
      else if (tag.equals(VIEW_MEDICINE_DOSE)) frag = ViewMedicineDoseFragment.newInstance();
      else if (tag.equals(EDIT_MEDICINE_DOSE)) frag = EditMedicineDoseFragment.newInstance();
      else if (tag.equals(SUPPORT_HOME)) frag = SupportFragment.newInstance();
      else if (tag.equals(SUPPORT_PAGE)) frag = SupportPageFragment.newInstance();
      else if (tag.equals(SUPPORT_PAGES)) frag = SupportPagesFragment.newInstance();
      else if (tag.equals(NEWS_PAGE)) frag = NewsPageFragment.newInstance();
      else if (tag.equals(NEWS_PAGES)) frag = NewsPagesFragment.newInstance();
      else if (tag.equals(RECORD_SEIZURE)) frag = RecordSeizureFragment.newInstance();
      else if (tag.equals(VIEW_SEIZURE)) frag = ViewSeizureFragment.newInstance();
      else if (tag.equals(SEIZURE_LIST)) frag = SeizureListFragment.newInstance();
      else if (tag.equals(EDIT_ME_ACCOUNT)) frag = EditMeAccountFragment.newInstance();
      else if (tag.equals(VIEW_ME_ACCOUNT)) frag = ViewMeAccountFragment.newInstance();
      else if (tag.equals(ME_ACCOUNT_SIGNUP)) frag = MeAccountSignupFragment.newInstance();
    }
    // Runs for both reused and new fragments. For a reused one it rewrites the same tag it was
    // found under.
    frag.tag = tag;
    return frag;
  }
  
  /**
   * Convenience overload that passes -1 for the title and both button ids, and false for
   * allowMultiple. Only the CheckListDialog branch reads those values.
   */
  public static DialogFragment getDialogByTag(EAFragment parent, String tag, FragmentManager fragMan) {
    return getDialogByTag(parent, tag, fragMan, -1, -1, -1, false);
  }
  
  /**
   * Returns the dialog held under tag if there is one, or else builds it. titleId, positiveId,
   * negativeId and allowMultiple reach only CheckListDialog.newInstance, and every other dialog
   * ignores them.
   */
  public static DialogFragment getDialogByTag(EAFragment parent, String tag, FragmentManager fragMan, int titleId, int positiveId, int negativeId, Boolean allowMultiple) {
    
    // Set before the lookup, so the parent's dialogTag changes even when no dialog is returned.
    // parent must therefore be non-null.
    parent.dialogTag = tag;
    
    // DialogFragment object
    DialogFragment frag = null;
    
    // Check if this fragment is already displayed on the back stack
    if (fragMan != null) frag = (DialogFragment) fragMan.findFragmentByTag(tag);
    // A tag that matches none of the six dialog constants leaves frag null, and null is returned.
    if (frag == null) {
      if (tag.equals(DATE_TIME_PICKER_DIALOG)) frag = DateTimePickerDialog.newInstance();
      else if (tag.equals(DATE_PICKER_DIALOG)) frag = DatePickerFragment.newInstance();
      else if (tag.equals(TIME_PICKER_DIALOG)) frag = TimePickerFragment.newInstance();
      else if (tag.equals(RECORD_SEIZURE_DEFAULTS_DIALOG)) frag = SeizureDefaultsDialog.newInstance();
      else if (tag.equals(CHECK_LIST_DIALOG)) frag = CheckListDialog.newInstance(titleId, positiveId, negativeId, allowMultiple);
      else if (tag.equals(DOSE_STRENGTH_DIALOG)) frag = DoseStrengthDialog.newInstance();
    }
    // The dialog is returned without being shown. A reused dialog comes back as it was, so the
    // title and button ids passed to this call are not applied to it.
    return frag;
  }
}
