/*
 * Fills the about screen. It shows the build's version name at once, then fills company, contact,
 * description and privacy text from the first RealmAbout row once an asynchronous query delivers
 * it. The Realm instance opened in onCreateView is closed in onDestroyView, and the change
 * listener is the only path that writes the text views.
 */
package com.ixralor.tenaliramanstories.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixralor.tenaliramanstories.BuildConfig;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.model.RealmAbout;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class AboutUsFragment extends Fragment {

    /**
     * Opened for each view and closed in onDestroyView, so it lives only as long as the fragment's
     * view.
     */
    private Realm realm;
    private RealmAbout realmAbout;

    private TextView company, email, website, phone, about, privacy;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_aboutus, container, false);

        realm = Realm.getDefaultInstance();

        TextView versionText = layout.findViewById(R.id.versionText);
        company = layout.findViewById(R.id.companyText);
        email = layout.findViewById(R.id.mailText);
        website = layout.findViewById(R.id.websiteText);
        phone = layout.findViewById(R.id.phoneText);
        about = layout.findViewById(R.id.aboutText);
        privacy = layout.findViewById(R.id.privacyText);

        versionText.setText(BuildConfig.VERSION_NAME);

        // findFirstAsync returns at once with a placeholder, and the fields fill in through the
        // listener after the query completes. The placeholder is kept in a field, because Realm
        // stops calling the listeners of an object that has been garbage collected.
        realmAbout = realm.where(RealmAbout.class).findFirstAsync();
        realmAbout.addChangeListener(aboutListener);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    /**
     * This is a field initializer, so the listener exists from construction and is already set
     * when onCreateView registers it.
     */
    private final RealmChangeListener<RealmAbout> aboutListener = (realmAbout) -> {

        // An async query that finds no row gives an invalid object. Returning here leaves the text
        // views as they were laid out.
        if (!realmAbout.isValid()) return;

        company.setText(realmAbout.getDevelopedBy());
        email.setText(realmAbout.getMail());
        website.setText(realmAbout.getWebsite());
        phone.setText(realmAbout.getContact());
        // Description and privacy go through Html.fromHtml, so their markup renders as styled
        // text; the other fields are set as plain strings.
        about.setText(Html.fromHtml(realmAbout.getDescription()));
        privacy.setText(Html.fromHtml(realmAbout.getPrivacyPolicy()));

    };

}
