/*
 * Switches the top app bar between an expanded and a compact look by changing views already in the
 * given activity's layout. inflateTopBar hides the profile-management link and the username,
 * stretches the active-profile area to full width at the expanded height and enlarges the profile
 * picture. deflateTopBar restores those views to wrap-content sizing with the smaller picture.
 * Both expect the activity to contain the listed view ids, since each lookup result is used
 * without a null check.
 */
package com.melrobex.sencorhealth.painters;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrobex.sencorhealth.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NavbarPainter {

    public void inflateTopBar(Activity activity) {
        View manageProfileView = activity.findViewById(R.id.topNavbarProfileManagementLink);
        manageProfileView.setVisibility(View.GONE);
        View currenlyActiveProfileView = activity.findViewById(R.id.topNavbarProfileDetailLink);
        // getDimension returns pixels as a float, so the cast drops any fractional part.
        currenlyActiveProfileView.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.expanded_appbar_height);
        currenlyActiveProfileView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

        TextView textView = currenlyActiveProfileView.findViewById(R.id.appbarUsername);
        textView.setVisibility(View.GONE);
        CircleImageView profilePic = currenlyActiveProfileView.findViewById(R.id.profilePic);
        profilePic.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.expanded_profile_pic_width);
        profilePic.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.expanded_profile_pic_height);
    }

    public void deflateTopBar(Activity activity) {
        //top navbar views
        View manageProfileView = activity.findViewById(R.id.topNavbarProfileManagementLink);
        manageProfileView.setVisibility(View.VISIBLE);
        manageProfileView.requestLayout();

        View currenlyActiveProfileView = activity.findViewById(R.id.topNavbarProfileDetailLink);
        currenlyActiveProfileView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        currenlyActiveProfileView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        TextView textView = currenlyActiveProfileView.findViewById(R.id.appbarUsername);
        textView.setVisibility(View.VISIBLE);
        CircleImageView profilePic = currenlyActiveProfileView.findViewById(R.id.profilePic);
        profilePic.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.deflated_profile_pic_width);
        profilePic.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.deflated_profile_pic_height);
        // The params object's fields are changed in place, which alone does not schedule a new
        // layout. This call makes the new picture size take effect.
        profilePic.requestLayout();
    }
}
