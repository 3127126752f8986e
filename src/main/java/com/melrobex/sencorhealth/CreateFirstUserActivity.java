package com.melrobex.sencorhealth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.ablanco.imageprovider.ImageProvider;
import com.ablanco.imageprovider.ImageSource;
import com.melrobex.sencorhealth.fragments.ProfileDetailFragment;
import com.melrobex.sencorhealth.listComponents.ViewPagerAdapter;
import com.melrobex.sencorhealth.painters.NavbarPainter;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;

/**
 * Activity for creating new profile.
 *
 * It consists of single {@link ProfileDetailFragment} and lets the user choose the profile
 * picture by clicking on the circular image in the top bar.
 *
 * After successfully creating new profile it redirects user to the {@link LoginActivity}
 *
 * @see ProfileDetailFragment
 * @see ViewPagerAdapter
 * @see LoginActivity
 */
public class CreateFirstUserActivity extends AppCompatActivity implements ProfileDetailFragment.OnUserSubmittedChanges{

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_first_user);
		inflateTopBar();

		// If arguments where provided to this activity get them
        Bundle bundle = getIntent().getExtras();
        // True only when there are no extras at all. If extras exist without the key,
        // Bundle.getBoolean gives false.
        boolean fromMain = true;
        if (bundle != null)
            fromMain = bundle.getBoolean("fromMain");

		// Create new fragment with arguments
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("fromMain", fromMain);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setArguments(bundle1);
        viewPagerAdapter.addFragment( fragment );
        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(viewPagerAdapter);

	}

	/**
	 * Inflates the toolbar and sets the onClick listener to the circular image with the
	 * profile picture.
	 * @see NavbarPainter
	 */

	private void inflateTopBar () {
		new NavbarPainter().inflateTopBar(this);
		CircleImageView circleImage = findViewById(R.id.profilePic);
		int borderWidth = (int) getResources().getDimension(R.dimen.border_with_circular_inflated);
		circleImage.setBorderWidth(borderWidth);

		// Add onClick listener to the circular image with profile picture
		circleImage.setOnClickListener(v->{
			ImageProvider imageProvider = new ImageProvider(this);
			String[] items = {getString(R.string.take_photo), getString(R.string.choose_existing)};
			LovelyChoiceDialog cameraSource = new LovelyChoiceDialog(this)
					.setTopColorRes(R.color.colorPrimary)
					.setTitle(getString(R.string.camera_source))
					.setIcon(R.drawable.ic_photo_camera_white_24dp)
					.setItems(items,(pos,text)->{
						// pos 0 is "take photo" because of the order of items above.
						if (pos == 0) {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
									== PackageManager.PERMISSION_DENIED) {

								// Request code 100 must match the check in
								// onRequestPermissionsResult, which then opens the camera.
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
							} else {
								imageProvider.getImage(ImageSource.CAMERA, bitmap -> {
									drawBitmapOnImageView(circleImage, bitmap);
									return Unit.INSTANCE;
								});
							}

						} else {
							imageProvider.getImage(ImageSource.GALLERY, bitmap -> {
								drawBitmapOnImageView(circleImage, bitmap);
								return Unit.INSTANCE;
							});
						}
					});
			cameraSource.show();
		});
	}

	/**
	 * Handles the newly created profile: saves its picture and opens {@link LoginActivity}.
	 * @param id - id of the new profile
	 */

	@Override
	public void onUserCreated(int id) {

	    // Save the picture
	    AsyncTask.execute(()-> {
            // The file is named by profile id under the app files dir, the same path onUpdateUser
            // writes.
            try (FileOutputStream fout = new FileOutputStream(getFilesDir()+"/"+String.valueOf(id)+".png")) {
                Bitmap bmp = ((BitmapDrawable)((ImageView) findViewById(R.id.profilePic)).getDrawable()).getBitmap();
                saveBm(bmp, fout);
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this, "Problem saving the picture", Toast.LENGTH_SHORT).show());
            }
        });

		// Redirect user to the LoginActivity passing the id as the extras
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", id );
		intent.putExtras( bundle );

		// The activity finishes right away, and the picture save above runs on its own on a
		// background thread.
		this.finish();
		startActivity( intent );
	}

    /**
     * Runs on the calling thread and saves the bitmap at its current size.
     */
    @Override
    public void onUpdateUser(int id) {
        // Save the picture without scaling
        try (FileOutputStream fout = new FileOutputStream(getFilesDir()+"/"+String.valueOf(id)+".png")) {
            Bitmap bmp = ((BitmapDrawable)((ImageView) findViewById(R.id.profilePic)).getDrawable()).getBitmap();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (IOException e) {
            Toast.makeText(this, "Problem saving the picture", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUserChangeSubmitted(int id) {
        // Not implemented
    }

    @Override
    public void onUserDelete(int id) {
        //Not implemented
    }


    /**
     * Scales to 300 px high, keeping the aspect ratio: 600x400 becomes 450x300. The stream stays
     * open, and the caller closes it.
     */
    public void saveBm(Bitmap bitmap, FileOutputStream fOut) {

        int height = 300;
        double prop = bitmap.getWidth() / (double) bitmap.getHeight();
        int width = (int) (height * prop);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageProvider imageProvider = new ImageProvider(this);
                // Like the dialog path, a null bitmap is ignored and the picture scaled to 450 px.
                imageProvider.getImage(ImageSource.CAMERA, bitmap -> {
                    drawBitmapOnImageView(findViewById(R.id.profilePic), bitmap);
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * A null bitmap is ignored. Scales to 450 px high, keeping the aspect ratio: 800x600 becomes
     * 600x450.
     */
    private void drawBitmapOnImageView (CircleImageView circleImage, Bitmap bitmap) {
        if (bitmap == null) return;
        int desiredHeight = 450;
        double prop = bitmap.getWidth() / (double) bitmap.getHeight();
        int desiredWidth = (int) (desiredHeight * prop);
        bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);

        circleImage.setImageBitmap(bitmap);
    }

}
