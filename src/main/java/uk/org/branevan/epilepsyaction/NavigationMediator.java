/*
 * Tracks which fragment is on screen for a tabbed action-bar activity and keeps a back stack of
 * the transactions that led to it. Navigation requests come in three ways: a tab change signalled
 * by TAB_SELECTED, a DISPLAY event from the current fragment, or a direct call to navigateTo. Each
 * one is turned into a NavigationTransaction and passed through performTransaction, which selects
 * the right tab, swaps the fragment in, pushes the previous transaction and moves the DISPLAY
 * listener to the new fragment. goBack pops the stack and replays it. getConfig and initWithConfig
 * save and restore the stack together with the current transaction across activity recreation.
 */
package uk.org.branevan.epilepsyaction;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.telrolor.dispatcher.events.Event;
import com.telrolor.dispatcher.events.EventDispatcher;
import com.telrolor.dispatcher.events.EventListener;
import com.telrolor.dispatcher.events.SimpleEvent;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.enums.TabTag;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.factories.FragmentFactory;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class NavigationMediator extends EventDispatcher {
	
	private static String TAG = "NavigationMediator";
	
	public static String GO_BACK = "uk.org.branevan.epilepsyaction.NavigationMediator.goBack";
	
	public static String TAB_SELECTED = "uk.org.branevan.epilepsyaction.NavigationMediator.tabSelected";
	
	/**
	 * The fragment on screen, replaced by each performTransaction; clearCurrentFragment detaches
	 * its listener but does not null this field.
	 */
	public EAFragment currentFragment;
	/**
	 * Null before the first navigation and briefly between clearCurrentFragment and the end of
	 * performTransaction; the duplicate check compares new requests against it.
	 */
	public NavigationTransaction currentTransaction;
	public ActionBar bar;
	public SherlockFragmentActivity activity;
	/**
	 * Oldest entry at index 0 and the next "Back" target at the end.
	 */
	private ArrayList<NavigationTransaction> backStack;
	
	/**
	 * Maximum back stack length; -1 or less means unbounded.
	 */
	private Integer backStackSize;
	
	/*
	 * Listeners
	 */
	private FragmentDisplayListener onFragmentDisplay;
	private TabSelectListener onTabSelected;
	
	/**
	 * Only the tab listener is registered here; the display listener is attached to each fragment
	 * as performTransaction shows it.
	 */
	public NavigationMediator(SherlockFragmentActivity activity, ActionBar bar, Integer backStackSize) {
		this.activity = activity;
		this.bar = bar;
		this.backStackSize = backStackSize;
		backStack = new ArrayList<NavigationTransaction>();
		currentTransaction = null;
		
		/*
		 *  Initialise listeners
		 */
		onFragmentDisplay = new FragmentDisplayListener();
		
		onTabSelected = new TabSelectListener();
		this.addListener(TAB_SELECTED, onTabSelected);
	}
	
	/**
	 * clearCurrentFragment needs the activity's fragment manager, so it has to run before activity
	 * is nulled.
	 */
	public void destroy(){
		clearCurrentFragment();
		activity = null;
		bar = null;
		
		removeListener(TAB_SELECTED, onTabSelected);
		
		onFragmentDisplay = null;
		onTabSelected = null;
	}
	
	public void initWithConfig(ArrayList<NavigationTransaction> backStack) {
		// The last saved entry is the transaction that was current when getConfig ran, so it is
		// shown again instead of staying on the stack. On a fresh mediator no transaction is
		// current yet, so nothing is pushed despite addToBackStack being true.
		if(backStack != null && backStack.size() >= 1){
			NavigationTransaction lastTransaction = backStack.remove(backStack.size()-1);
			// The passed list itself becomes the live back stack.
			this.backStack = backStack;
			performTransaction(lastTransaction, null, true);
		}
		else{
			displayDefaultFragment();
		}
	}
	
	public void displayDefaultFragment() {
		if(bar != null){
			// Tab 0 is selected first, so performTransaction finds the tab already matching and
			// does not search the tabs.
			ActionBar.Tab tab = bar.getTabAt(0);
			bar.selectTab(tab);
			performTransaction(new NavigationTransaction(FragmentFactory.ME_HOME, getTabTag(0),R.string.app_name,false), null, false);
		}
	}
	
	public ArrayList<NavigationTransaction> getConfig(){
		// Add the current transaction to the back stack
		if(currentTransaction != null) {
			backStack.add(currentTransaction);
		}
		return backStack;
	}
	
	public void navigateTo(String fragTag, int titleId, boolean clearStack, boolean addToBackStack, String actionId) {
		// Keeps the user on the current tab, falling back to the first tab before any navigation
		// has happened.
		TabTag tag = (currentTransaction == null) ? getTabTag(0) : currentTransaction.tabTag;
		NavigationTransaction navTrans = new NavigationTransaction(fragTag,tag,titleId,clearStack);
		navTrans.actionId = actionId;
		performTransaction(navTrans, null, addToBackStack);
	}
	
	public void refreshTab() {
		// Handled by TabSelectListener, which re-reads the action bar's selected tab and navigates
		// only if it differs from the current transaction's tab.
		dispatchEvent(new SimpleEvent(TAB_SELECTED));
	}
	
	/*
	 * Checks whether the current fragment lets the user go back without a warning.
	 * Form fragments decide this themselves.
	 */
	public Boolean allowBack(){
		if(currentFragment == null) return true;
		if(currentFragment instanceof EAVOFormFragment){
			return !((EAVOFormFragment) currentFragment).warnBeforeBack;
		}
		
		return true;
	}

	/**
	 * Only valid when the current fragment is an EAVOFormFragment, which is always the case when
	 * allowBack has returned false.
	 */
	public void saveChangesBeforeBack() {
		((EAVOFormFragment)currentFragment).checkAndSave();
	}

	/**
	 * Non-form fragments have nothing to discard and report false.
	 */
	public boolean discardBeforeBack() {
		if(!(currentFragment instanceof EAVOFormFragment)) return false;
		
		return ((EAVOFormFragment)currentFragment).discardBeforeBack();
	}
	
	/**
	 * Returns true when the press was handled here (blocked by the fragment, or a previous page
	 * was shown) and false when the stack is empty or the home page is current, leaving the press
	 * to the caller.
	 */
	public Boolean goBack(){
		int count = backStack.size();
		
		if(currentFragment != null && currentFragment.allowBackNavigation() == false) {
			return true;
		}
		
		// Going back from MeHome clears the back stack
		if(currentTransaction != null && (currentTransaction.fragmentTag.equals(FragmentFactory.ME_HOME))){
			backStack.clear();
			return false;
		}
		
		if(count == 0) return false;
		
		NavigationTransaction lastTrans = backStack.remove(count-1);
		// Cleared, with the listener on the page being left, so that performTransaction does not
		// skip lastTrans as a duplicate of that page.
		clearCurrentFragment();
		
		// currentFragment still refers to the page being left, because clearCurrentFragment only
		// nulls the transaction.
		currentFragment.onBack();
		performTransaction(lastTrans, null, false);
		
		return true;
	}
	
	public TabTag getTabTag(Integer tabIndex){
		ActionBar.Tab tab = bar.getTabAt(tabIndex);
		return (TabTag)tab.getTag();
	}
	
	/**
	 * A fragTrans supplied by the caller is only added to, and the caller must commit it; when it
	 * is null, a transaction is started and committed here. Example: a current transaction
	 * (ME_HOME, tab 0) followed by navigateTo(CALENDAR) pushes the ME_HOME transaction and makes
	 * CALENDAR current.
	 */
	public void performTransaction(NavigationTransaction navTrans, FragmentTransaction fragTrans, Boolean addToBackStack){
		FragmentManager fm = activity.getSupportFragmentManager();
		
		// If transactions are the same then don't duplicate
		if(currentTransaction != null && currentTransaction.equals(navTrans)){
			return;
		}
		
		// If this is a new tab switch over to it
		if(bar.getSelectedTab().getTag().equals(navTrans.tabTag) == false){
			int len = bar.getTabCount();
			for(int i=0;i<len;i++){
				TabTag tabTag = getTabTag(i);
				if(tabTag.equals(navTrans.tabTag)){
					bar.selectTab(bar.getTabAt(i));
				}
			}
		}
		
		NavigationTransaction lastNavTrans = currentTransaction;
		
		clearCurrentFragment();
		
		// An existing fragment already in the manager under this tag is reused with no replace;
		// otherwise a new one is made below.
		currentFragment = FragmentFactory.getCurrentFragment(navTrans.fragmentTag,fm);
		
		Boolean needToCommitTransaction = false;
		
		if(currentFragment == null) {
			currentFragment = FragmentFactory.getEAFragmentByTag(navTrans.fragmentTag,fm);
			
			if(fragTrans == null){
				fragTrans = fm.beginTransaction();
				needToCommitTransaction = true;
			}

			/*
			 * We're either replacing the current fragment (if there is one) or we're popping in a new instance.
			 */
			fragTrans.replace(android.R.id.content, currentFragment, currentFragment.tag);
		}
		
		/*
		 *  We want to put the last transaction on the back stack, not the current one, as the
		 *  current one is the "Back" we are trying to use. 
		 */
		if(addToBackStack && lastNavTrans != null && lastNavTrans.equals(navTrans) == false){
			// Example: after navigating A then B, the stack holds A, so Back from B returns to A.
			addTransactionToBackStack(lastNavTrans);
		}
		
		if(needToCommitTransaction){
			try{
				fragTrans.commit();
			}catch(IllegalStateException e){
				Log.e(this.getClass().getSimpleName(), "Couldn't commit navigation transaction after onSaveInstance");
			}
		}
		
		currentTransaction = navTrans;
		
		// Listening only to the displayed fragment means only its DISPLAY requests drive
		// navigation.
		currentFragment.dispatcher.addListener(FragmentDisplayEvent.DISPLAY, onFragmentDisplay);
		currentFragment.setActionId(navTrans.actionId);
		// The action is given to the fragment once; clearing it stops a later replay of this same
		// object, for example from the back stack, from repeating it.
		navTrans.actionId = null;
	}
	
	private void clearCurrentFragment() {
		FragmentManager fm = activity.getSupportFragmentManager();
		if(currentTransaction != null) {
			// A local lookup that shadows the field; it finds the fragment by the current
			// transaction's tag so that its listener can be removed.
			EAFragment currentFragment = (EAFragment)fm.findFragmentByTag(currentTransaction.fragmentTag);
			if(currentFragment != null){
				if(EAApplication.DEBUG_NAVIGATION) {
					Log.d(TAG,"Clearing fragment: " + currentTransaction.fragmentTag);
				}
				currentFragment.dispatcher.removeListener(FragmentDisplayEvent.DISPLAY, onFragmentDisplay);
			}
			
			currentTransaction = null;
		}
	}
	
	/**
	 * Example with backStackSize 3: stack A, B, C plus D gives A, B, C, D, which is trimmed to B,
	 * C, D. Because B is not ME_HOME, ME_HOME is inserted in front, leaving four entries, so the
	 * home page always stays at the bottom of a bounded stack.
	 */
	private void addTransactionToBackStack(NavigationTransaction trans){
		backStack.add(trans);
		if(backStackSize <= -1){
			return;
		}
		
		while(backStack.size() > backStackSize){
			backStack.remove(0);
		}
		
		NavigationTransaction firstTrans = backStack.get(0);
		
		if(!firstTrans.fragmentTag.equals(FragmentFactory.ME_HOME)){
			backStack.add(0,new NavigationTransaction(FragmentFactory.ME_HOME, getTabTag(0), R.string.app_name, false));
		}
	}
	
	/**
	 * Restores the current transaction from the top of the back stack.
	 */
	public void clearCurrentTransaction(){
		// Pops the top entry into currentTransaction without showing its fragment or touching
		// listeners; an empty stack leaves the current transaction as it is.
		if(backStack.size() != 0)
			currentTransaction = backStack.remove(backStack.size()-1);
	}

    class TabSelectListener implements EventListener {
    	@Override
    	public void onEvent(Event event){
    		ActionBar bar = activity.getSupportActionBar();
    		ActionBar.Tab tab = bar.getSelectedTab();
    		TabTag tabTag = (TabTag)tab.getTag();
    		// TabTag values are compared by identity, which is how enum constants compare equal.
    		if(currentTransaction == null || tabTag != currentTransaction.tabTag){
				String tag = null;
				Integer titleId = -1;
				
				switch(tabTag){
					case TAB_TAG_ME:
									tag = FragmentFactory.ME_HOME;
									titleId = R.string.app_name;
									break;
					case TAB_TAG_DIARY:
									tag = FragmentFactory.CALENDAR;
									titleId = R.string.diary;
									break;
					case TAB_TAG_MEDICINES:
									tag = FragmentFactory.MEDICINES_HOME;
									titleId = R.string.medicines;
									break;
					case TAB_TAG_SUPPORT:
									tag = FragmentFactory.SUPPORT_HOME;
									titleId = R.string.support;
									break;
					default:
									break;
				}
				
				// Each tab opens its root fragment and pushes the page being left, so Back can
				// return across tabs.
				performTransaction(new NavigationTransaction(tag,tabTag,titleId,false),null, true);
    		}
    	}
    }
	
    class FragmentDisplayListener implements EventListener {
    	@Override
    	public void onEvent(Event event){
    		FragmentDisplayEvent fde = (FragmentDisplayEvent)event;
    		// The fragment's requested tag, title and back-stack choice are forwarded, with no
    		// action, on the current tab.
    		navigateTo(fde.tag, fde.titleId, false, fde.addToBackStack,null);
    	}
    }
	
	public class NavigationTransaction {
		public String fragmentTag;
		public Integer titleId;
		public TabTag tabTag;
		public Boolean clearStack;
		public String actionId;
		
		public NavigationTransaction(String fragmentTag, TabTag tabTag, Integer titleId, Boolean clearStack){
			this.fragmentTag = fragmentTag;
			this.tabTag = tabTag;
			this.titleId = titleId;
			this.clearStack = clearStack;
		}
		
		/**
		 * Overloads rather than overrides Object.equals, so it applies only where the argument's
		 * static type is NavigationTransaction, as in the calls in this class.
		 */
		public Boolean equals(NavigationTransaction trans){
			if(this.fragmentTag.equals(trans.fragmentTag) && this.tabTag.equals(trans.tabTag)) return true;
			return false;
		}
	}
}
