/*
 * Binds a list of settings entries to a RecyclerView, choosing a layout and click handling from
 * each entry's type and passing user actions to a SettingsPresenter. Because getItemViewType
 * returns the position, onCreateViewHolder receives that position, looks up the entry, and builds
 * a holder whose listeners capture that one entry. onBindViewHolder then only fills in text and
 * enabled or checked state. Checkbox and switch changes are written through the entry's setValue
 * before the presenter is called, so the presenter sees the stored value.
 */
package com.alravik.android.news.adapter;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.settings.ActionItem;
import com.alravik.android.news.entities.settings.AlertsSwitchPreference;
import com.alravik.android.news.entities.settings.CheckBoxPreference;
import com.alravik.android.news.entities.settings.EditTextPreference;
import com.alravik.android.news.entities.settings.ListPreference;
import com.alravik.android.news.entities.settings.PrefId;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.entities.settings.SwitchPreference;
import com.alravik.android.news.ui.presenters.SettingsPresenter;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class PreferenceElementsAdapter extends RecyclerView.Adapter {

    /**
     * Positions index straight into this list in every callback, so it must not change without the
     * matching notify call on the adapter.
     */
    private List<PreferenceElement> items;
    private SettingsPresenter presenter;

    public PreferenceElementsAdapter(List<PreferenceElement> items, SettingsPresenter presenter) {
        this.items = items;
        this.presenter = presenter;
        // Stable ids tie holders to entries across updates, which needs every entry in the list to
        // have a distinct PrefId, because getItemId uses its ordinal.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is shown instead of failing. The other methods
        // index items directly and are only called for positions below this count.
        return (items != null && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // For example, an entry whose PrefId is the third enum constant gets id 2. Two entries
        // with the same PrefId would share an id.
        return items.get(position).getId().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The view type is the item position (see getItemViewType)
        final PreferenceElement preferenceElement = items.get(viewType);
        // Listeners below capture preferenceElement and viewType, so the holder belongs to this
        // one row. This holds because no other position shares its view type.
        switch (preferenceElement.getTypeId()) {
            case ACTION_ITEM:
                // The text-style types share one layout and differ only in which presenter
                // callback the row click calls.
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false)).
                        addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.onActionItemClicked((ActionItem) preferenceElement);
                            }
                        });
            case ACTIVITY_ITEM:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false)).
                        addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.onActivityItemClicked(preferenceElement);
                            }
                        });
            case LAWYERESE_ITEM:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false)).
                        addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.onLawyereseItemClicked(preferenceElement);
                            }
                        });
            case TIME_PREFERENCE:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false)).
                        addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.onTimePreferenceClicked(preferenceElement);
                            }
                        });
            case LIST_PREFERENCE:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false)).
                        addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // viewType equals the position here, so the presenter receives the
                                // row index, for example 4 for the fifth entry.
                                presenter.onListPreferenceClicked((ListPreference) preferenceElement, viewType);
                            }
                        });
            case EDIT_TEXT_PREFERENCE:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false)).
                        addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.onEditTextPreferenceClicked(preferenceElement, viewType);
                            }
                        });
            case PREFERENCE_CATEGORY:
                // Category headers get no click listener.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_headline, parent, false);
                return new HeadlineViewHolder(view);
            case CHECK_BOX_PREFERENCE:
                final CheckBoxViewHolder checkBoxViewHolder = new CheckBoxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_checkbox_view, parent, false));
                checkBoxViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the device is in night UI mode and the night-mode checkbox is on
                        // both in its stored value and on screen, the click opens the presenter's
                        // dialog and returns without toggling or saving anything.
                        if (Utils.getDeviceUiMode(parent.getContext().getApplicationContext()) == Configuration.UI_MODE_NIGHT_YES) {
                            if (PrefId.NIGHT_MODE_PREFERENCE == preferenceElement.getId() && ((CheckBoxPreference) preferenceElement).getValue() && checkBoxViewHolder.checkBoxPreference.isChecked()) {
                                presenter.showNightModeDialog();
                                return;
                            }
                        }
                        // The box is toggled first, then its new state is stored and the presenter
                        // notified, so both see the state after the click.
                        checkBoxViewHolder.checkBoxPreference.toggle();
                        ((CheckBoxPreference) preferenceElement).setValue(parent.getContext(), checkBoxViewHolder.checkBoxPreference.isChecked());
                        presenter.onCheckBoxPreferenceClicked((CheckBoxPreference) preferenceElement);
                    }
                });
                return checkBoxViewHolder;
            case ALERT_SWITCH_PREFERENCE:
                final SwitchViewHolder alertSwitchViewHolder = new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_alerts_switch_view, parent, false));
                alertSwitchViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap only toggles the switch. Saving and notifying happen in the
                        // checked-change listener below, so a row tap and a direct tap on the
                        // switch take the same path.
                        alertSwitchViewHolder.switchPreference.toggle();
                    }
                });
                // Attached once at creation, this listener also runs when onBindViewHolder calls
                // setChecked and that actually changes the switch state.
                alertSwitchViewHolder.switchPreference.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    String state = isChecked ? "on" : "off";
                    // Analytics is sent only when the new state differs from the value stored
                    // under the entry's key. It is checked before setValue so the comparison still
                    // sees the old value; for example, stored true with isChecked false logs
                    // "off".
                    if (PreferencesSynchKeeper.getBooleanPreference(parent.getContext(), ((AlertsSwitchPreference) preferenceElement).getKey()) != isChecked) {
                        AnalyticsUtility.gaNotificationEditorial(parent.getContext(), state, preferenceElement.getTitle());
                    }
                    ((SwitchPreference) preferenceElement).setValue(parent.getContext(), isChecked);
                    presenter.onSwitchPreferenceClicked((SwitchPreference) preferenceElement);
                });
                return alertSwitchViewHolder;
            case SWITCH_PREFERENCE:
                final SwitchViewHolder switchViewHolder = new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_switch_view, parent, false));
                switchViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchViewHolder.switchPreference.toggle();
                    }
                });
                // Same flow as the alert switch, without the analytics step.
                switchViewHolder.switchPreference.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    ((SwitchPreference) preferenceElement).setValue(parent.getContext(), isChecked);
                    presenter.onSwitchPreferenceClicked((SwitchPreference) preferenceElement);
                });
                return switchViewHolder;
        }
        // Types not handled above get an empty View, and onBindViewHolder has no case for them, so
        // nothing is drawn into it.
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PreferenceElement item = items.get(position);
        switch (item.getTypeId()) {
            case ACTION_ITEM:
                TextViewHolder actionViewHolder = (TextViewHolder) viewHolder;
                actionViewHolder.title.setText(item.getTitle());
                break;
            case ACTIVITY_ITEM:
                TextViewHolder activityViewHolder = (TextViewHolder) viewHolder;
                activityViewHolder.title.setText(item.getTitle());
                break;
            case LAWYERESE_ITEM:
                TextViewHolder lawyereseViewHolder = (TextViewHolder) viewHolder;
                lawyereseViewHolder.title.setText(item.getTitle());
                break;
            case TIME_PREFERENCE:
                // The summary, not the title, is shown for time rows. When the presenter reports
                // the preference as disabled, the text is greyed and setClickable(false) overrides
                // the clickability that setOnClickListener turned on.
                if (viewHolder instanceof TextViewHolder) {
                    TextViewHolder editTextViewHolder = (TextViewHolder) viewHolder;
                    editTextViewHolder.title.setText(item.getSummary());
                    boolean isEnabled = presenter.isTimePreferenceEnabled(item);
                    editTextViewHolder.title.setEnabled(isEnabled);
                    editTextViewHolder.layout.setClickable(isEnabled);
                }
                break;
            case LIST_PREFERENCE:
                TextViewHolder listViewHolder = (TextViewHolder) viewHolder;
                listViewHolder.title.setText(item.getTitle());
                listViewHolder.subTitle.setVisibility(View.VISIBLE);
                // The list value appears under the title with its first letters capitalised.
                listViewHolder.subTitle.setText(Utils.capitalizeFirstLetters(((ListPreference) item).getValue()));
                break;
            case EDIT_TEXT_PREFERENCE:
                TextViewHolder editTextViewHolder = (TextViewHolder) viewHolder;
                editTextViewHolder.title.setText(item.getTitle());
                editTextViewHolder.subTitle.setVisibility(View.VISIBLE);
                editTextViewHolder.subTitle.setText(((EditTextPreference) item).getValue());
                break;
            case PREFERENCE_CATEGORY:
                HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) viewHolder;
                headlineViewHolder.headline.setText(item.getTitle());
                break;
            case CHECK_BOX_PREFERENCE:
                CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) viewHolder;
                checkBoxViewHolder.title.setText(item.getTitle());
                // A null or empty summary leaves the subtitle's visibility as it already is.
                if (item.getSummary() != null && !item.getSummary().isEmpty()) {
                    checkBoxViewHolder.subTitle.setText(item.getSummary());
                    checkBoxViewHolder.subTitle.setVisibility(View.VISIBLE);
                }
                checkBoxViewHolder.checkBoxPreference.setChecked(((CheckBoxPreference) item).getValue());
                // Quiet time is disabled, for checkbox, title and row click alike, while the
                // presenter reports no notification on. It is re-enabled on a later bind once one
                // is on.
                if (item.getId() == PrefId.QUIET_TIME) {
                    boolean isAtLeastOneNotificationOn = presenter.isAtLeastOneNotificationOn();
                    checkBoxViewHolder.checkBoxPreference.setEnabled(isAtLeastOneNotificationOn);
                    checkBoxViewHolder.title.setEnabled(isAtLeastOneNotificationOn);
                    checkBoxViewHolder.layout.setClickable(isAtLeastOneNotificationOn);
                }
                break;
            case ALERT_SWITCH_PREFERENCE:
            // Both switch kinds bind the same way, and the subtitle is hidden when the description
            // is null or empty.
            case SWITCH_PREFERENCE:
                SwitchViewHolder switchViewHolder = (SwitchViewHolder) viewHolder;
                switchViewHolder.title.setText(item.getTitle());
                switchViewHolder.subTitle.setText(item.getDescription());
                if (item.getDescription() == null || item.getDescription().isEmpty()) {
                    switchViewHolder.subTitle.setVisibility(View.GONE);
                }
                switchViewHolder.switchPreference.setChecked(((SwitchPreference) item).getValue());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView builds a separate holder per row and
        // reuses it only for that same row. This is what keeps the per-row listeners and enabled
        // states from leaking between rows.
        return position;
    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private LinearLayout layout;

        TextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_preference_title);
            subTitle = itemView.findViewById(R.id.settings_preference_sub_title);
            layout = itemView.findViewById(R.id.preference_layout);
        }

        /**
         * Returns this so a holder can be created and wired in one expression. The listener goes
         * on the inner row layout, not on the whole item view.
         */
        TextViewHolder addOnClickListener(View.OnClickListener listener) {
            layout.setOnClickListener(listener);
            return this;
        }
    }

    private static class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private CheckBox checkBoxPreference;
        private LinearLayout layout;

        CheckBoxViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_preference_title);
            subTitle = itemView.findViewById(R.id.settings_preference_sub_title);
            checkBoxPreference = itemView.findViewById(R.id.preference_check_box);
            layout = itemView.findViewById(R.id.preference_layout);
        }
    }

    private static class SwitchViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private SwitchCompat switchPreference;
        private LinearLayout layout;

        SwitchViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_preference_title);
            subTitle = itemView.findViewById(R.id.settings_preference_sub_title);
            switchPreference = itemView.findViewById(R.id.preference_switch);
            layout = itemView.findViewById(R.id.preference_layout);
        }
    }

    private static class HeadlineViewHolder extends RecyclerView.ViewHolder {
        private TextView headline;

        HeadlineViewHolder(View itemView) {
            super(itemView);
            headline = itemView.findViewById(R.id.headline);
        }
    }

    /**
     * Placeholder holder for entry types that onCreateViewHolder does not handle.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
