/*
 * Lists practitioners as rows with a name, an optional type and branch, profession labels, an
 * avatar and a star button, and marks one practitioner as active. The list passed in is used
 * directly, and getCount treats a null list as empty. A star click hands that row's Practitioner
 * to the registered OnAdapterAction, and the caller decides what follows. setActivePractitioner
 * then stores the choice and redraws every row, so only the row whose id matches shows the active
 * star.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.util.DownloadImageTask;

import java.util.List;

public class PreferredDoctorAdapter extends BaseAdapter implements View.OnClickListener {

    //Listener for interacting with PreferredDoctorAdapter
    public interface OnAdapterAction {
        /**
         * Called with the practitioner whose star was tapped; the adapter does not change its own
         * active practitioner here.
         */
        void prefer(Practitioner practitioner);
    }


    private List<Practitioner> mPractitioners;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Compared by id, not by reference, when each row picks its star drawable; null means no row
     * is starred.
     */
    private Practitioner mActivePractitioner;
    private OnAdapterAction mOnAdapterAction;

    public PreferredDoctorAdapter(Context ctx, List<Practitioner> practitioners) {
        super();
        mContext = ctx;
        mPractitioners = practitioners;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPractitioners != null ? mPractitioners.size() : 0;
    }

    public void setOnAdapterAction(OnAdapterAction listener) {
        mOnAdapterAction = listener;
    }

    @Override
    public Practitioner getItem(int position) {
        return mPractitioners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        if (convertView == null) {
            item = (LinearLayout) mInflater.inflate(R.layout.partial_practitioner_prefer_item, null);
        }else{
            item = (LinearLayout) convertView;
        }

        Practitioner practitioner = mPractitioners.get(position);

        TextView pratitionerTitle = (TextView)item.findViewById(R.id.tvPratitionerTitle);
        pratitionerTitle.setText(mPractitioners.get(position).getFullname());

        // The type and branch block appears only when the practitioner has a type; otherwise the
        // whole block is hidden, which also clears what a reused row showed before.
        if (practitioner.getPractitionerType() != null) {
            final TextView tvPractitionerType = (TextView) item.findViewById(R.id.tvPractitionerType);
            tvPractitionerType.setText(App.getInstance().getString(R.string.appointment_type, practitioner.getPractitionerType()));

            final TextView tvPractitionerBranch = (TextView) item.findViewById(R.id.tvPractitionerBranch);
            tvPractitionerBranch.setText(practitioner.getPractitionerBranch());

            item.findViewById(R.id.llPractitionerBranchInfo).setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.llPractitionerBranchInfo).setVisibility(View.GONE);
        }

        LinearLayout llSpecialtyContainer = (LinearLayout) item.findViewById(R.id.llPratitionerSpecialty);
        // A reused row still holds the previous practitioner's profession labels, so they are
        // removed before the new ones are added; a freshly inflated row starts empty.
        if(convertView != null)
            llSpecialtyContainer.removeAllViews();
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each label gets a 10-pixel right margin so the labels sit apart in the row.
        layoutParams.setMargins(0,0,10,0);
        for(String s:practitioner.getProfession()){
            TextView professionTxt = (TextView) mInflater.inflate(R.layout.partial_specialty, null);
            professionTxt.setText(s);
            llSpecialtyContainer.addView(professionTxt, layoutParams);
        }

        final String tag = practitioner.getId();
        ImageView image = (ImageView) item.findViewById(R.id.ivPratitionerAvatar);
        image.setTag(tag);
        DownloadImageTask downloadImage = new DownloadImageTask(image, tag);
        downloadImage.setStorage(App.getInstance().getTempImageStorage());
        downloadImage.execute(practitioner.getPractitionerPhoto());

        ImageButton ibStar = (ImageButton) item.findViewById(R.id.ibPractitionerFavourite);
        ibStar.setOnClickListener(this);
        // The star carries its practitioner as its tag, so onClick can recover it without a
        // position lookup.
        ibStar.setTag(practitioner);
        if(mActivePractitioner != null && practitioner.getId().equals(mActivePractitioner.getId()))
            ibStar.setImageResource(R.drawable.star_active);
        else
            ibStar.setImageResource(R.drawable.star_inactive);

        return item;
    }

    /**
     * Linear search by id; returns null when the list is null or no practitioner matches.
     */
    public Practitioner findByID(String id) {
        if(mPractitioners != null)
            for(Practitioner p:mPractitioners) {
                if(p.getId().equals(id))
                    return p;
            }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPractitionerFavourite) {
            Practitioner p = (Practitioner) v.getTag();
            // With no listener set, a star tap does nothing.
            if (mOnAdapterAction != null) {
                mOnAdapterAction.prefer(p);
            }
        }
    }

    public Practitioner getActivePractitioner() {
        return mActivePractitioner;
    }

    public void setActivePractitioner(Practitioner mActivePractitioner) {
        this.mActivePractitioner = mActivePractitioner;

        // Invalidating the data set redraws all rows, so the previous star turns inactive and the
        // new one active.
        notifyDataSetInvalidated();
    }
}
