/*
 * Inflates the walkthrough layout and fills it from the HelpInfo argument: setText resolves the
 * title and body ids as string resources, and setImageResource takes the image id; the active
 * image is not read here.
 */
package com.fensalia.appointuit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.HelpInfo;

/**
 * One walkthrough page: the title, body and image of the HelpInfo under the "object" argument.
 */
public class HelpImageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_help_image, container, false);
        // Needs arguments holding a HelpInfo under "object".
        HelpInfo info = getArguments().getParcelable("object");

        ((TextView) fragment.findViewById(R.id.tvHelpTitle)).setText(info.getTitle());
        ((TextView) fragment.findViewById(R.id.tvHelpBody)).setText(info.getBody());
        ((ImageView) fragment.findViewById(R.id.ivHelpImage)).setImageResource(info.getImage());

        return fragment;
    }

}
