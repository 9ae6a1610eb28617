/*
 * Shows how many access tokens are stored against the configured client ids, and lets the user log
 * in with the next client id that has no token. onFirstLayout builds a scrolling column with an
 * info block, the count row and the add button, separated by spacers. A tap on the button calls
 * loginNextAccount, which asks AuthorizationManager to log in and refreshes the count on success.
 * After the enter transition the fragment registers as an auth listener, and it hides the button
 * and its trailing spacer once the manager reports that no more authorizations can be added.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.DividerView;
import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;

import java.util.HashMap;

public class AuthorizationsFragment extends ToolbarScreen implements AuthorizationManager.AuthListener {

  /**
   * Kept as a field so the login callback can refresh the "tokens / client ids" text after a
   * successful login.
   */
  private AuthorizationCountView authorizationCountView;
  private AddAuthorizationButton addAuthorizationButton;
  /**
   * Hidden together with the add button in onAuthChanged, so no empty gap is left below the count
   * row.
   */
  private Space bottomSpace;

  // Logs in with the first client id that has no access token yet
  private void loginNextAccount() {
    AuthorizationManager manager = AuthorizationManager.getInstance();
    HashMap<String, String> accessTokens = manager.getAccessTokens();
    // Client ids are visited in the order getClientIds returns them. If every id already has a
    // token, the loop ends without calling login and the tap has no effect.
    for (String clientId : manager.getClientIds()) {
      String accessToken = accessTokens.get(clientId);
      if (accessToken != null) {
        continue;
      }

      // The success callback refreshes only the count row. Hiding the button is left to
      // onAuthChanged.
      manager.login(clientId, this, new AuthorizationManager.LoginCallback() {
        @Override
        public void onSuccess() {
          authorizationCountView.updateCount();
        }
      });

      // Only one login starts per tap. Without this break, every remaining id without a token
      // would be asked to log in at once.
      break;
    }
  }

  @Override
  protected void onFirstLayout() {
    super.onFirstLayout();

    // The drawer button is added only when this screen is the root of the root stack.
    if (isRootOfRootStack()) {
      this.addLeftButton(R.drawable.drawer, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MainMenu menu = new MainMenu(getContext(), getActivity());
          getActivity().showPopup(menu);
        }
      });
    }

    this.setTitle(R.string.authorizations);

    Context context = getContext();
    AppSettings settings = AppSettings.getInstance();
    int spacing = settings.getSpacing();

    this.setBackgroundColor(settings.getBackgroundColor());

    // The content sits in a ScrollView so the multi-line info text and the rows can scroll when
    // they are taller than the screen.
    ScrollView scrollView = new ScrollView(context);
    this.setView(scrollView);

    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(container, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
    ));

    // Each Space is full width and spacing pixels tall. It separates the white blocks so the
    // screen background shows between them.
    container.addView(new Space(context), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, spacing
    ));

    container.addView(new AuthorizationsInfoView(context), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    container.addView(new Space(context), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, spacing
    ));

    // The count row fills in its text in its own constructor, so it already shows the current
    // count when it is added.
    authorizationCountView = new AuthorizationCountView(context);
    container.addView(authorizationCountView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    container.addView(new Space(context), new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, spacing
    ));

    addAuthorizationButton = new AddAuthorizationButton(context);
    addAuthorizationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loginNextAccount();
      }
    });
    container.addView(addAuthorizationButton, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    bottomSpace = new Space(context);
    container.addView(bottomSpace, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, spacing
    ));
  }

  @Override
  protected void onEnterComplete() {
    super.onEnterComplete();

    // Registration happens only after the enter transition completes, so onAuthChanged can reach
    // this screen only from then on.
    AuthorizationManager.getInstance().addListener(this);
  }

  @Override
  public void onAuthChanged() {
    // Visibility only ever changes from visible to GONE here. If canAddAuthorization later returns
    // true again, the button is not shown again.
    boolean canAdd = AuthorizationManager.getInstance().canAddAuthorization();
    if (!canAdd) {
      addAuthorizationButton.setVisibility(View.GONE);
      bottomSpace.setVisibility(View.GONE);
    }
  }

  /**
   * A white row, rowHeight tall, with a centred title inset by spacing on every side and a divider
   * view over the whole row.
   */
  private static class AddAuthorizationButton extends RelativeLayout {

    public AddAuthorizationButton(Context context) {
      super(context);

      this.setBackgroundColor(Color.WHITE);

      AppSettings settings = AppSettings.getInstance();

      int spacing = settings.getSpacing();
      int rowHeight = settings.getRowHeight();

      AppTextView title = new AppTextView(context);
      title.setText(R.string.add_authorization);
      title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

      // A height of rowHeight - 2*spacing, plus top and bottom margins of spacing, adds up to
      // exactly rowHeight. For example, rowHeight 48 and spacing 8 give a 32-pixel text area.
      LayoutParams titleLayoutParams = new LayoutParams(
              LayoutParams.MATCH_PARENT, rowHeight - spacing*2
      );
      titleLayoutParams.setMargins(spacing, spacing, spacing, spacing);
      this.addView(title, titleLayoutParams);

      // The divider spans the full row height and is added after the title, so it is drawn on top
      // of it.
      this.addView(new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.Full), new LayoutParams(
              LayoutParams.MATCH_PARENT, rowHeight
      ));
    }
  }

  /**
   * A white row with a label that takes all the width the count text leaves, a gap of spacing, and
   * then the count text sized to its content.
   */
  private static class AuthorizationCountView extends RelativeLayout {

    private AppLabelView countText;

    public AuthorizationCountView(Context context) {
      super(context);

      this.setBackgroundColor(Color.WHITE);

      AppSettings settings = AppSettings.getInstance();

      int spacing = settings.getSpacing();
      int rowHeight = settings.getRowHeight();

      LinearLayout container = new LinearLayout(context);
      container.setOrientation(LinearLayout.HORIZONTAL);

      LayoutParams containerLayoutParams = new LayoutParams(
          LayoutParams.MATCH_PARENT, rowHeight - spacing*2
      );
      containerLayoutParams.setMargins(spacing, spacing, spacing, spacing);
      this.addView(container, containerLayoutParams);

      AppTextView label = new AppTextView(context);
      label.setText(R.string.authorization_count);
      // A width of 0 with weight 1 makes the label take whatever width remains after the gap and
      // the count text.
      container.addView(label, new LinearLayout.LayoutParams(
          0, LinearLayout.LayoutParams.MATCH_PARENT, 1
      ));
      container.addView(new Space(context), new LinearLayout.LayoutParams(
          spacing, LinearLayout.LayoutParams.MATCH_PARENT
      ));

      countText = new AppLabelView(context);
      container.addView(countText, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
      ));

      this.addView(new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.Full), new LayoutParams(
          LayoutParams.MATCH_PARENT, rowHeight
      ));

      // countText is assigned before this call, which updateCount needs. The call makes the row
      // show the current count from the moment it is created.
      updateCount();
    }

    /**
     * Formats the number of stored tokens over the number of client ids. For example, 2 tokens and
     * 5 client ids give "2 / 5".
     */
    public void updateCount() {
      AuthorizationManager manager = AuthorizationManager.getInstance();

      String text = String.format(
          "%d / %d",
          manager.getAccessTokens().size(),
          manager.getClientIds().length
      );
      countText.setText(text);
    }
  }

  /**
   * A white vertical block with a 1dp divider, a centred multi-line explanation inset by spacing,
   * and another 1dp divider. The top and bottom dividers use opposite DividerStyle pairs.
   */
  private static class AuthorizationsInfoView extends LinearLayout {

    public AuthorizationsInfoView(Context context) {
      super(context);

      this.setBackgroundColor(Color.WHITE);
      this.setOrientation(LinearLayout.VERTICAL);

      int spacing = AppSettings.getInstance().getSpacing();
      // One density-independent pixel is converted to pixels and used as the thickness of both
      // dividers.
      int dividerHeight = DisplayUtils.dpToPx(1.0f);

      this.addView(new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.None), new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight
      ));

      RelativeLayout container = new RelativeLayout(context);
      this.addView(container, new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
      ));

      AppTextView info = new AppTextView(context);
      info.setText(R.string.additional_authorizations_details);
      // Lifting the line limit lets the explanation wrap over as many lines as it needs, since its
      // height is WRAP_CONTENT.
      info.setMaxLines(Integer.MAX_VALUE);
      info.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      infoLayoutParams.setMargins(spacing, spacing, spacing, spacing);
      container.addView(info, infoLayoutParams);

      this.addView(new DividerView(context, DividerView.DividerStyle.None, DividerView.DividerStyle.Full), new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight
      ));
    }
  }
}
