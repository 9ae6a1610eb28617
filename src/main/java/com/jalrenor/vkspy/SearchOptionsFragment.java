/*
 * Lets the user edit a copy of the user search options through a list of tappable rows, each of
 * which opens a picker. The copy is handed to a listener when the done button is tapped.
 * onFirstLayout builds six rows; each build method creates its row, shows the current value and
 * wires a click that navigates to a picker. A picker result is applied only in the completion
 * callback of its dismissal, which updates both the options copy and the row. Some rows depend on
 * each other: a new country clears the city, the city picker needs a country, and the relation
 * label depends on sex.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.navigation.Navigator;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.DividerView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.CityInfo;
import com.jalrenor.vkspy.core.vksdk.CountryInfo;
import com.jalrenor.vkspy.core.vksdk.Relation;
import com.jalrenor.vkspy.core.vksdk.Sex;
import com.jalrenor.vkspy.core.vksdk.UserSearchOptions;

public class SearchOptionsFragment extends ToolbarScreen {

  /**
   * Receives the edited options each time done is tapped, whether or not anything was changed.
   */
  public interface OnOptionsChangedListener {
    void onOptionsChanged(SearchOptionsFragment sender, UserSearchOptions options);
  }

  /**
   * Holds the result of options.clone(). Every picker result is written here, and this object is
   * what the done button passes to the listener.
   */
  private final UserSearchOptions options;
  /**
   * May be null, in which case the done button does nothing.
   */
  private final OnOptionsChangedListener listener;
  private CountryRow countryRow;
  private CityRow cityRow;
  private SexRow sexRow;
  private RelationRow relationRow;
  private AgeFromRow minAgeRow;
  private AgeToRow maxAgeRow;

  public SearchOptionsFragment(UserSearchOptions options, OnOptionsChangedListener listener) {
    this.options = options.clone();
    this.listener = listener;
  }

  private View buildCountryRow() {
    countryRow = new CountryRow(getContext());
    countryRow.setValue(options.getCountry());
    countryRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CountryInfo country = options.getCountry();
        // A country id of 0 is passed when no country is set. For example, a null country opens
        // CountryListScreen(0, ...).
        int countryId = country == null ? 0 : country.getCountryId();
        CountryListScreen countryScreen = new CountryListScreen(countryId, new CountryListScreen.CountryPickListener() {
          @Override
          public void onCountryPicked(CountryListScreen sender, final CountryInfo country) {
            // The options and rows change only after the picker has been dismissed. A new country
            // also sets the city to null, so the city row shows the not-selected text again.
            dismiss(true, new Navigator.CompletionCallback() {
              @Override
              public void onComplete() {
                options.setCountry(country);
                options.setCity(null);
                countryRow.setValue(country);
                cityRow.setValue(null);
              }
            });
          }
        });
        navigateTo(countryScreen);
      }
    });
    return countryRow;
  }

  private View buildCityRow() {
    cityRow = new CityRow(getContext());
    cityRow.setValue(options.getCity());
    cityRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CountryInfo country = options.getCountry();
        // Without a country the tap is ignored, because CityListScreen needs a country id.
        if (country == null) {
          return;
        }
        int countryId = country.getCountryId();
        CityInfo city = options.getCity();
        // 0 is passed when no city is selected, the same way as for the country id.
        int cityId = city == null ? 0 : city.getCityId();
        CityListScreen cityScreen = new CityListScreen(countryId, cityId, new CityListScreen.CityPickListener() {
          @Override
          public void onCityPicked(CityListScreen sender, final CityInfo city) {
            dismiss (true, new Navigator.CompletionCallback() {
              @Override
              public void onComplete() {
                options.setCity(city);
                cityRow.setValue(city);
              }
            });
          }
        });
        navigateTo(cityScreen);
      }
    });
    return cityRow;
  }

  private View buildSexRow() {
    sexRow = new SexRow(getContext());
    sexRow.setValue(options.getSex());
    sexRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Sex sex = options.getSex();
        SexPickerDialog dialog = new SexPickerDialog(sex, new SexPickerDialog.SexListener() {
          @Override
          public void onSexSelected(SexPickerDialog sender, final Sex sex) {
            dismiss(true, new Navigator.CompletionCallback() {
              @Override
              public void onComplete() {
                options.setSex(sex);
                sexRow.setValue(sex);
                // The relation value is kept, but its row is redrawn with the new sex, because the
                // label comes from ProfileLabels.getRelationLabel(relation, sex).
                relationRow.setValue(options.getRelation(), sex);
              }
            });
          }
        });
        navigateTo(dialog);
      }
    });
    return sexRow;
  }

  private View buildRelationRow() {
    relationRow = new RelationRow(getContext());
    relationRow.setValue(options.getRelation(), options.getSex());
    relationRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Relation relation = options.getRelation();
        Sex sex = options.getSex();
        RelationScreen relationScreen = new RelationScreen(
            relation, sex, new RelationScreen.RelationListener() {
          @Override
          public void onRelationSelected(RelationScreen sender, final Relation relation) {
            dismiss(true, new Navigator.CompletionCallback() {
              @Override
              public void onComplete() {
                options.setRelation(relation);
                // The label uses the sex currently stored in options, so a later sex change
                // redraws it through the sex row's callback.
                relationRow.setValue(relation, options.getSex());
              }
            });
          }
        });
        navigateTo(relationScreen);
      }
    });
    return relationRow;
  }

  private View buildMinAgeRow() {
    minAgeRow = new AgeFromRow(getContext());
    minAgeRow.setAge(options.getMinAge());
    minAgeRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The picker's upper bound is the current maximum age, or 80 when no maximum is set (0);
        // its lower bound is fixed at 14. For example, a maximum of 30 gives 14..30, and a maximum
        // of 0 gives 14..80.
        int maxAge = options.getMaxAge();
        if (maxAge == 0) {
          maxAge = 80;
        }
        int minAge = options.getMinAge();
        // The arguments are passed as the current value, then the lower bound, then the upper
        // bound, then the title. The max-age picker below uses the same order.
        AgePickerScreen agePicker = new AgePickerScreen(
            minAge, 14, maxAge, ResourceHelper.getString(R.string.age_from_title),
            new AgePickerScreen.AgeSelectionListener() {
              @Override
              public void onAgeSelected(AgePickerScreen sender, final int age) {
                dismiss(true, new Navigator.CompletionCallback() {
                  @Override
                  public void onComplete() {
                    options.setMinAge(age);
                    minAgeRow.setAge(age);
                  }
                });
              }
            });
        navigateTo(agePicker);
      }
    });
    return minAgeRow;
  }

  private View buildMaxAgeRow() {
    maxAgeRow = new AgeToRow(getContext());
    maxAgeRow.setAge(options.getMaxAge());
    maxAgeRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int minAge = options.getMinAge();
        // The lower bound is the current minimum age, or 14 when it is unset; the upper bound is
        // fixed at 80. For example, a minimum of 25 gives 25..80, so the maximum cannot be picked
        // below the minimum.
        if (minAge == 0) {
          minAge = 14;
        }
        int maxAge = options.getMaxAge();
        AgePickerScreen agePicker = new AgePickerScreen(
            maxAge, minAge, 80, ResourceHelper.getString(R.string.age_to_title),
            new AgePickerScreen.AgeSelectionListener() {
              @Override
              public void onAgeSelected(AgePickerScreen sender, final int age) {
                dismiss(true, new Navigator.CompletionCallback() {
                  @Override
                  public void onComplete() {
                    options.setMaxAge(age);
                    maxAgeRow.setAge(age);
                  }
                });
              }
            });
        navigateTo(agePicker);
      }
    });
    return maxAgeRow;
  }

  @Override
  protected void onFirstLayout() {
    super.onFirstLayout();

    this.setTitle(R.string.search_options_title);
    this.setToolbarLogo(R.drawable.settings);
    // The handler only passes the options to the listener. Dismissing the screen is left to the
    // listener.
    this.setToolbarRightButton(R.drawable.done, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onOptionsChanged(SearchOptionsFragment.this, options);
        }
      }
    });

    ScrollView scrollView = new ScrollView(getContext());
    this.setView(scrollView);

    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(container, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
    ));

    AppSettings settings = AppSettings.getInstance();

    int rowHeight = settings.getRowHeight();

    // Rows appear in the order they are added, each rowHeight tall, with relation last.
    container.addView(buildCountryRow(), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, rowHeight
    ));

    container.addView(buildCityRow(), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, rowHeight
    ));

    container.addView(buildSexRow(), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, rowHeight
    ));

    container.addView(buildMinAgeRow(), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, rowHeight
    ));

    container.addView(buildMaxAgeRow(), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, rowHeight
    ));

    container.addView(buildRelationRow(), new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, rowHeight
    ));
  }

  /**
   * A horizontal row made of a gap of spacing, the title sized to its text, another gap, the value
   * filling the rest aligned to the end and vertically centred, and a trailing gap.
   */
  private static class OptionRow extends ContainerFrame {

    private final TextView titleView;
    private final TextView valueView;

    public OptionRow(Context context, String title) {
      super(context);

      LinearLayout container = new LinearLayout(this.getContext());
      container.setOrientation(LinearLayout.HORIZONTAL);
      this.addView(container);

      titleView = new AppTextView(this.getContext());
      titleView.setText(title);

      valueView = new AppTextView(this.getContext());
      valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
      valueView.setTextColor(AppSettings.getInstance().getTextColor());

      int spacing = AppSettings.getInstance().getSpacing();
      container.addView(new Space(this.getContext()), new LinearLayout.LayoutParams(
          spacing, LinearLayout.LayoutParams.MATCH_PARENT
      ));
      container.addView(titleView, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
      ));
      container.addView(new Space(this.getContext()), new LinearLayout.LayoutParams(
          spacing, LinearLayout.LayoutParams.MATCH_PARENT
      ));
      // A width of 0 with weight 1 gives the value all the remaining width, so it sits
      // right-aligned against the trailing gap.
      container.addView(valueView, new LinearLayout.LayoutParams(
          0, LinearLayout.LayoutParams.MATCH_PARENT, 1f
      ));
      container.addView(new Space(this.getContext()), new LinearLayout.LayoutParams(
          spacing, LinearLayout.LayoutParams.MATCH_PARENT
      ));

      // The divider is added after the container, so it is drawn over it using the frame's default
      // layout params.
      this.addView(new DividerView(context, DividerView.DividerStyle.None, DividerView.DividerStyle.Full));
    }

    /**
     * Static, so it is loaded once on first use and then shared by every row.
     */
    private static String notSelectedText;

    private static String getNotSelectedText() {
      if (notSelectedText == null) {
        notSelectedText = ResourceHelper.getString(R.string.not_selected);
      }
      return notSelectedText;
    }

    protected void setValueText(String value) {
      // A null value means "no value" and shows the shared not-selected text.
      valueView.setText(value == null ? getNotSelectedText() : value);
    }
  }

  private static class AgeRow extends OptionRow {

    public AgeRow(Context context, String title) {
      super(context, title);
    }

    public void setAge(int age) {
      // An age of 0 counts as unset. For example, setAge(0) shows the not-selected text, while
      // setAge(25) shows "25".
      setValueText(age == 0 ? null : String.valueOf(age));
    }
  }

  private static class AgeToRow extends AgeRow {

    public AgeToRow(Context context) {
      super(context, ResourceHelper.getString(R.string.age_to_title));
    }
  }

  private static class AgeFromRow extends AgeRow {

    public AgeFromRow(Context context) {
      super(context, ResourceHelper.getString(R.string.age_from_title));
    }
  }

  private static class RelationRow extends OptionRow {

    public RelationRow(Context context) {
      super(context, ResourceHelper.getString(R.string.relation_short_title));
    }

    public void setValue(Relation relation, Sex sex) {
      // Relation.None shows as not selected; any other value gets a label that depends on sex.
      setValueText(relation == Relation.None ? null : ProfileLabels.getRelationLabel(relation, sex));
    }

  }

  private static class SexRow extends OptionRow {

    public SexRow(Context context) {
      super(context, ResourceHelper.getString(R.string.sex_title));
    }

    public void setValue(Sex sex) {
      String sexText = null;
      // sex must not be null, because a switch on a null enum reference throws
      // NullPointerException. Any value other than Male or Female shows the not-selected text.
      switch (sex) {
      case Male:
        sexText = ResourceHelper.getString(R.string.sex_male);
        break;
      case Female:
        sexText = ResourceHelper.getString(R.string.sex_female);
        break;
      default:
        break;
      }
      setValueText(sexText);
    }
  }

  private static class CityRow extends OptionRow {

    public CityRow(Context context) {
      super(context, ResourceHelper.getString(R.string.city_title));
    }

    public void setValue(CityInfo city) {
      setValueText(city == null ? null : city.getTitle());
    }
  }

  private static class CountryRow extends OptionRow {

    public CountryRow(Context context) {
      super(context, ResourceHelper.getString(R.string.country_title));
    }

    public void setValue(CountryInfo country) {
      setValueText(country == null ? null : country.getTitle());
    }
  }
}
