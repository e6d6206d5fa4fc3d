/*
 * Provides a Parse login screen with password-reset and sign-up entry points. Login starts a
 * background Parse login and shows a progress dialog. On success, its callback drops this fragment
 * from the back stack, refreshes the model's current user and asks for the ViewMeAccount screen;
 * on failure it shows the error. Forgot-password first finds the user by username and then
 * requests a reset to that user's stored email. Sign-up only dispatches a display event for
 * EditMeAccount.
 */
package uk.org.branevan.epilepsyaction.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.List;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.TitleEditText;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.shared.EAVOFormFragment;

public class MeAccountSignupFragment extends EAVOFormFragment {
	private TitleEditText usernameInput;
	private TitleEditText passwordInput;

	public static MeAccountSignupFragment newInstance() {
		MeAccountSignupFragment frag = new MeAccountSignupFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.me_account_signup;

		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		usernameInput = (TitleEditText) result.findViewById(R.id.me_account_username_input);
		passwordInput = (TitleEditText) result.findViewById(R.id.me_account_password_input);
		
		// The three buttons are wired through the inherited initButton helper.
		initButton(result, R.id.me_account_login_button, new OnLoginClick());
		initButton(result, R.id.me_account_forgot_password_button, new OnForgotPasswordClick());
		initButton(result, R.id.me_account_signup_button, new View.OnClickListener() {
			public void onClick(View v) {
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,"EditMeAccount",R.string.me_account, true));
			}
		});
		
		return result;		
	}
	
	
	class LoginCompleteCallback implements LogInCallback {
		public void done(ParseUser user, ParseException e) {
			if (e == null) {
				// Removed before the account view is dispatched, so going back does not return to
				// the login form.
				getMainActivity().clearCurrentFragmentFromBackStack();

				ModelFragment model = getMainActivity().getModel();
				model.refreshCurrentUser();
				
				dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY,"ViewMeAccount",R.string.me_account, true));
			} else
				displayFormError(R.string.me_account, e.getMessage());
			// Dismissed on both success and failure.
			getMainActivity().dismissProgressDialog();
		}
	}
	
	
	class OnLoginClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog is shown just after the background login starts, and
			// LoginCompleteCallback dismisses it.
			ParseUser.logInInBackground(usernameInput.getText().toString(), passwordInput.getText().toString(), new LoginCompleteCallback());
			
			Context ctxt = EAApplication.getContext();
			getMainActivity().displayProgressDialog(ctxt.getString(R.string.app_name), ctxt.getString(R.string.logging_in));
		}
	}
	
	
	class OnForgotPasswordClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Context ctxt = EAApplication.getContext();
			String username = usernameInput.getText().toString();
			// An empty username is rejected locally with no query sent.
			if (username.equals(""))
				displayFormError(R.string.me_account, ctxt.getString(R.string.me_account_missing_username));
			else {
				getMainActivity().displayProgressDialog(ctxt.getString(R.string.me_account), ctxt.getString(R.string.me_account_sending_password));
				ParseQuery<ParseUser> query = ParseUser.getQuery();
				// Matches the username exactly.
				query.whereEqualTo("username", username);
				query.findInBackground(new FindCallback<ParseUser>() {
				  public void done(List<ParseUser> objects, ParseException e) {
				      if (e == null) {
				    	  Context ctxt = EAApplication.getContext();
				    	  // No match means the username is not registered; otherwise only the
				    	  // first match is used.
				    	  if (objects.size() == 0)
								displayFormError(R.string.me_account, ctxt.getString(R.string.me_account_username_not_registered));
				    	  else
				    		  sendEmail(objects.get(0));
				      } else {
				    	  displayFormError(R.string.me_account, e.getMessage());
				      }
					// Closed once the lookup ends, so the reset request made in sendEmail runs
					// with no dialog showing.
					getMainActivity().dismissProgressDialog();
				  }
				});
			}
		}
	}
	
	
	private void sendEmail(ParseObject po) {
		// The reset goes to the address in the user's "email" field, not to the username typed.
		String email = po.getString("email");
		ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
			  public void done(ParseException e) {
			    if (e == null) {
			    	Context ctxt = EAApplication.getContext();
					// Success and failure are both reported through displayFormError, with success
					// using the password-sent text.
					displayFormError(R.string.me_account, ctxt.getString(R.string.me_account_password_sent));
			    } else {
					displayFormError(R.string.me_account, e.getMessage());
			    }
			  }
			});
	}
}
