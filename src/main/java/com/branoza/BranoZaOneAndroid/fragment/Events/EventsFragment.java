/*
 * Shows the signed-in user's name, today's date, a profile picture and a sectioned list of
 * memberships and events, and lets the user replace the picture from the camera or gallery.
 * onViewCreated registers a user-info listener, and its withDatabaseRef callback asks for the
 * event list. onResponseData then rebuilds two parallel lists, lsEvents and lsEventGroups, which
 * row clicks index by the same position. A picked or captured image is shown at once, written as a
 * JPEG to external storage and uploaded. The String onSuccess callback then reloads the picture
 * from the pictures URL after a delay, skipping caches.
 */
package com.branoza.BranoZaOneAndroid.fragment.Events;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Events.EventMenuDetailsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.Kiosk.KioskActivity;
import com.branoza.BranoZaOneAndroid.adapter.EventsListAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventListHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.http.httpHelper.ProfileHttp;
import com.branoza.BranoZaOneAndroid.model.EventGroup;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.Constants;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import okhttp3.ResponseBody;

public class EventsFragment extends RootFragment implements SwipeRefreshLayout.OnRefreshListener, FirebaseUtils.Callback, EventListHttp.HttpCall, ProfileHttp.HttpCall {

    /**
     * Permission request codes passed to requestPermissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    /**
     * Activity request codes matched in onActivityResult; permission results and activity results
     * come back through separate callbacks, so sharing 1 and 2 with the permission codes does not
     * mix them up.
     */
    private static final int PICK_PHOTOS_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGES_FROM_CAMERA = 2;
    private ListView lvEvents;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventsListAdapter adapter;
    private TextView tvName, tvDate;
    private ImageView ivUser;
    /**
     * Parallel to lsEvents: entry i describes the location of lsEvents entry i, and onResponseData
     * replaces both together.
     */
    private List<EventGroup> lsEventGroups = new ArrayList<>();
    private List<EventItem> lsEvents = new ArrayList<>();
    BasicAWSCredentials credentials;
    AmazonS3Client s3;
    TransferUtility transferUtility;
    TransferObserver observer;
    /**
     * Kept so onDestroyView can unregister the same listener that retrieveUserInfo returned.
     */
    private ValueEventListener userInfoListener;

    public static EventsFragment newInstance() {
        EventsFragment fragment = new EventsFragment();

        return fragment;
    }

    public EventsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivUser = view.findViewById(R.id.fragment_events_iv_user);
        tvName = view.findViewById(R.id.fragment_events_tv_name);
        tvDate = view.findViewById(R.id.fragment_events_tv_date);

        lvEvents = view.findViewById(R.id.fragment_events_listview);

        adapter = new EventsListAdapter(getActivity());

        lvEvents.setAdapter(adapter);
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes both lsEvents and lsEventGroups, so onResponseData must build
                // both lists in the same order.
                EventItem item = lsEvents.get(i);
                // Fills the item's mid before any branch, but only the last branch passes the item
                // on.
                item.mid = getMidByLocation(lsEventGroups.get(i).description);

                // Description "1" opens the summary screen, "2" opens the kiosk with that
                // location, and anything else opens the menu details with the item.
                if (lsEventGroups.get(i).description.equals("1")) {
                    Intent intent = new Intent(getActivity(), EventSummaryActivity.class);
                    getActivity().startActivity(intent);
                } else if (lsEventGroups.get(i).description.equals("2")) {
                    Intent intent = new Intent(getActivity(), KioskActivity.class);
                    intent.putExtra(KioskActivity.KEY_LOCATION, lsEventGroups.get(i).description);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), EventMenuDetailsActivity.class);
                    intent.putExtra(EventMenuDetailsActivity.KEY_EVENT, item);
                    getActivity().startActivity(intent);
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.fragment_events_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        view.findViewById(R.id.fragment_events_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        userInfoListener = FirebaseUtils.getInstance().retrieveUserInfo(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
    }

    /**
     * Parses the preference as comma-separated "location:mid" pairs and returns the mid of the
     * last pair whose location matches, or "" if none does; e.g. "5:A,7:B" with "7" gives "B". A
     * matching entry must contain a colon, or reading splitInfo[1] throws.
     */
    public String getMidByLocation(String location) {
        String mid = "";
        String[] splitMid = UserPreferences.getInstance().getMid().split(",");
        for (String locationMid : splitMid) {
            String[] splitInfo = locationMid.split(":");
            String locationIds = splitInfo[0];
            if (locationIds.equals(location)) {
                mid = splitInfo[1];
            }
        }

        return mid;
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_events;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resets the header on each start: the name from preferences, the current date in the
        // app's long format and the default head image until the remote picture loads.
        setTitleImage(R.drawable.title_logo);
        tvName.setText(UserPreferences.getInstance().getFullName());
        SimpleDateFormat s = new SimpleDateFormat(Constants.DATE_LONG_FORMAT);
        Date d = new Date();
        tvDate.setText(s.format(d));
        ivUser.setImageResource(R.drawable.logo_headonly);

        downloadImageAWS();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the user-info listener so its callbacks stop touching the views that are
        // being torn down.
        FirebaseUtils.getInstance().removeUserInfoListener(userInfoListener);
    }

    @Override
    public void onRefresh() {
        // A swipe only clears the spinner; the list is fetched again only through withDatabaseRef.
        hideRefreshIndicator();
    }

    private void hideRefreshIndicator() {
        post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void displayListView() {
        // Hands the adapter the current lsEvents reference; onResponseData swaps in a new list
        // before calling this.
        adapter.setItems(lsEvents);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for storage, unless a rationale is due, and for camera, each only if not yet granted.
     * Returns true only when the camera permission had to be requested.
     */
    private boolean checkPermissions() {
        boolean process = false;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Storage is requested only when no rationale needs to be shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
            process = true;
        }

        return process;
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        pictureDialog.setTitle("Action");
        String[] pictureDialogItems = {"Take photo", "From photo gallery"};
        pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is "Take photo" and index 1 is "From photo gallery", in the order of
                // pictureDialogItems.
                switch (which) {
                    case 0:
                        actionCameraPic();
                        break;
                    case 1:
                        actionGalleryPic();
                        break;
                }
            }
        });
        pictureDialog.show();
    }

    private void actionCameraPic() {
        // No output Uri is given, so the camera app returns only a small thumbnail Bitmap in the
        // "data" extra.
        Intent myCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(myCameraIntent, CAPTURE_IMAGES_FROM_CAMERA);
    }

    private void actionGalleryPic() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, PICK_PHOTOS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture changes nothing.
        if (resultCode == Activity.RESULT_CANCELED) return;

        if (requestCode == PICK_PHOTOS_REQUEST_CODE) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Decodes the picked image at full size; on an IOException the current picture
                    // stays and a toast is shown.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    ivUser.setImageBitmap(bitmap);
                    saveImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAPTURE_IMAGES_FROM_CAMERA) {
            // The thumbnail Bitmap from the "data" extra, as requested by actionCameraPic. A
            // result without it is ignored, like a gallery result without data.
            if (data != null && data.getExtras() != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ivUser.setImageBitmap(bitmap);
                saveImage(bitmap);
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it to the external
     * storage root as "<userType>.jpg". An existing file of that name is overwritten. Returns the
     * absolute path, or "" after an IOException, in which case nothing is uploaded.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        try {
            File f = new File(Environment.getExternalStorageDirectory(), UserPreferences.getInstance().getUserType() + ".jpg");
            f.deleteOnExit();
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            // Asks the media scanner to index the new file as image/jpeg, with no completion
            // callback.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);

            // Starts the upload with the loading dialog shown; the callbacks on this fragment
            // dismiss it.
            submitProfilePicture(true, f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    /**
     * showLoading only controls the loading dialog. The result callbacks dismiss it.
     */
    private void submitProfilePicture(boolean showLoading, String filePath) {
        if (showLoading) {
            showLoadingDialog();
        }
        // Passes this fragment as the callback, so the result arrives in onSuccess or onFailure.
        ProfileHttp.sendProfileImage(filePath, this);
    }

    public void downloadImageAWS() {
        // Reload the profile picture after a short delay, bypassing caches
        final Handler timerHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Evicts any cached copy of this URL before loading, with cache policies that
                // neither read nor keep the image. A picture uploaded moments ago therefore
                // replaces the old one.
                Picasso.get().invalidate(HttpHelper.picturesUrl() + UserPreferences.getInstance().getUuid() + ".jpg");
                Picasso.get().load(HttpHelper.picturesUrl() + UserPreferences.getInstance().getUuid() + ".jpg")
                        .placeholder(R.drawable.logo_headonly)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .transform(new CropCircleTransformation()).into(ivUser);
            }
        };

        // Waits 1500 ms before the load; both onStart and the String onSuccess go through this
        // delay.
        timerHandler.sendEmptyMessageDelayed(0, 1500);
    }

    private void submitRetrieveEvents(boolean showLoading) {
        if (showLoading) {
            showLoadingDialog();
        }
        // Results arrive in onResponseData, onSuccess or onFailure on this fragment.
        EventListHttp.retrieveEventsList(getActivity(), this);
    }

    @Override
    public void withDatabaseRef(DataSnapshot snapshot) {
        // Refreshes the name from preferences, then fetches the events without a loading dialog.
        tvName.setText(UserPreferences.getInstance().getFullName());

        submitRetrieveEvents(false);
    }

    @Override
    public void onFailure() {
        // Clears the dialog and the swipe spinner and shows a connection toast, whichever request
        // failed.
        dismissLoadingDialog();
        hideRefreshIndicator();
        toastMessage("Please check your internet connection.");
    }

    @Override
    public void onSuccess(String result) {
        // Hides the loading dialog and reloads the profile picture through the delayed,
        // cache-bypassing load.
        dismissLoadingDialog();

        downloadImageAWS();
    }

    @Override
    public void success(FirebaseUser user) {
    }

    @Override
    public void failed() {
    }

    @Override
    public void onSuccess(ResponseBody response) {
        // Only clears the dialog and spinner; the list itself is built in onResponseData.
        dismissLoadingDialog();

        hideRefreshIndicator();
    }

    /**
     * Builds the list: memberships (locations other than "1" and "2") first in received order,
     * then events of location "1". Location "2" goes into neither list. Example: locations [1, 5,
     * 7, 2] give [5, 7, 1], where 5 carries the memberships header and 1 the events header. The
     * groups list is built anew in the same order.
     */
    @Override
    public void onResponseData(List<EventItem> items) {
        dismissLoadingDialog();

        hideRefreshIndicator();

        List<EventItem> lsEventsSort = new ArrayList<>();
        // A fresh groups list keeps lsEventGroups the same length and order as the lsEventsSort
        // being built.
        lsEventGroups = new ArrayList<>();
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).locationId.equals("1") || items.get(j).locationId.equals("2")) {
                // Clears the header flag on every "1" and "2" item; the second pass sets it again
                // on the first "1" item.
                items.get(j).isFirstItem = 0;
            } else {
                // The memberships header goes on the first membership.
                if (lsEventsSort.isEmpty()) {
                    items.get(j).isFirstItem = 1;
                    items.get(j).sectorTittle = R.string.myMemberships;
                    lsEventsSort.add(items.get(j));
                } else {
                    lsEventsSort.add(items.get(j));
                }
                EventGroup item = new EventGroup(0, items.get(j).locationName, items.get(j).locationId,
                        R.drawable.sample);
                item.isComingSoon = false;
                lsEventGroups.add(item);
            }
        }

        // Events of location "1" go after the memberships; the events header goes on the first.
        int firstEvent = lsEventsSort.size();
        for (int l = 0; l < items.size(); l++) {
            if (items.get(l).locationId.equals("1")) {
                items.get(l).sectorTittle = R.string.eventsTitle;
                // Only the first "1" item gets the flag: with two memberships firstEvent is 2, so
                // the item added at size 2 gets 1 and later ones get 0.
                items.get(l).isFirstItem = lsEventsSort.size() == firstEvent ? 1 : 0;
                lsEventsSort.add(items.get(l));
                EventGroup item = new EventGroup(0, items.get(l).locationName, items.get(l).locationId,
                        R.drawable.sample);
                item.isComingSoon = false;
                lsEventGroups.add(item);
            }
        }

        // Replaces the reference rather than the contents, so the adapter is handed the new list
        // in displayListView.
        lsEvents = lsEventsSort;

        displayListView();
    }
}
