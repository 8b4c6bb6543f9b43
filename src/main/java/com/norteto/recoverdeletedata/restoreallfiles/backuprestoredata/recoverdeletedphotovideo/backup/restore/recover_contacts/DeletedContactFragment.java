/*
 * Lists the raw contacts the contacts provider still holds with the deleted flag set, and lets the
 * user restore one by tapping its row or all of them through the more button. onCreateView binds
 * the views and then either asks for READ_CONTACTS and WRITE_CONTACTS or starts ContactsLoadTask.
 * That task calls queryDeletedContacts on a worker thread and installs a new ContactsAdapter on
 * the UI thread. The contacts and adapter fields are shared by the loader, the search watcher and
 * the restore methods. The search watcher swaps in an adapter over a filtered copy, and the
 * restore methods clear the list and reload it after an update that changed rows.
 */
package com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.recover_contacts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.R;
import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.SelectContactOrFilesToRecoverActivity;
import com.norteto.recoverdeletedata.restoreallfiles.backuprestoredata.recoverdeletedphotovideo.backup.restore.recover_contacts.entity.ContactEntity;

import java.util.ArrayList;

public class DeletedContactFragment extends Fragment implements View.OnClickListener{

    ListView contactsList;
    /**
     * Holds the full loaded list that search filters against and restore-all checks. A load
     * replaces it with the returned list, but queryDeletedContacts also appends each entity to
     * whatever list this field holds while it runs.
     */
    ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
    EditText searchEditText;
    private ImageView backButton, moreButton;
    /**
     * The adapter currently on the list. After a search it wraps a filtered list, so it can show
     * fewer rows than contacts holds.
     */
    ContactsAdapter adapter;
    /**
     * Set in onCreateView and used for the resolver, permission checks, toasts and runOnUiThread,
     * so none of those calls work before onCreateView.
     */
    AppCompatActivity activity;
    /**
     * Raised once for each bulk update in restoreAllContacts that reports changed rows. It is not
     * read or reset in this class.
     */
    int restoredCount = 0;

    /**
     * Reloads synchronously on the calling thread, with no progress dialog; restores and a
     * permission grant call it. Unlike onCreateView, it asks only for READ_CONTACTS.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void loadContacts(){

        // checkSelfPermission exists only from API 23. Below that level the query runs directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
        }
        else {
            contacts = queryDeletedContacts();
            adapter = new ContactsAdapter(contacts);
            contactsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Must run before anything touches contactsList or searchEditText. The fragment itself handles
     * clicks on both buttons and tells them apart by view id in onClick.
     */
    public void initViews(View view){
        searchEditText = view.findViewById(R.id.etSearch);
        contactsList = view.findViewById(R.id.lvDeletedContacts);
        backButton = view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        moreButton = view.findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);



    }

    // Clears the deleted flag of a single raw contact
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void restoreContact(String contactId){
        Log.i("ID", "::"+contactId);
        // The id is concatenated into the selection, so it must be the numeric raw contact id
        // taken from a row tag. For example, tag "42" gives "_id=42".
        String selection = ContactsContract.RawContacts._ID+ "="+contactId;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");
        int count = activity.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, selection, null);

        // update returns the number of changed rows. With 0, nothing matched and the list is left
        // as it was.
        if(count>0){
            Toast.makeText(activity, "Restored Successfully...", Toast.LENGTH_LONG).show();
            // Emptying the list first means the entries queryDeletedContacts appends start from
            // nothing. If permission is missing, the list stays empty until the grant reloads it.
            contacts.clear();


            loadContacts();
        }

        // This fires SearchTextWatcher with empty text. Every name contains "", so every contact
        // with a non-null name is shown from the reloaded list.
        searchEditText.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The cursor reads the same rows as queryDeletedContacts. Each row whose flag reads "1" runs
     * one bulk update, and the list is then reloaded.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void restoreAllContacts(){

        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");

        ContentResolver resolver = activity.getContentResolver();


        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED,
                null, null);

        Log.i("count", cursor.getCount()+"");
        // With an empty cursor there is no update, no toast and no reload, but the search box is
        // still disabled below.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do {
                // The update below has no id in its selection, so the first matching row clears
                // the flag on every marked raw contact at once.
                String deletedFlag = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DELETED));
                // The cursor's values do not change after an update, so every row read as "1"
                // repeats the same bulk call. restoredCount rises only for calls that report
                // changed rows.
                if(deletedFlag.equals("1")){
                    int count = resolver.update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts.DELETED+"=1",
                    null);

                    if(count>0){
                        restoredCount++;

                    }

                }

            }while(cursor.moveToNext());

            // Shown whenever the cursor had rows, whatever the update counts were.
            Toast.makeText(activity, "All Contacts Restored...", Toast.LENGTH_LONG).show();
            contacts.clear();



            loadContacts();
        }
        cursor.close();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        animation.setAnimationListener(new HideAnimationListener());
        // These lines run after loadContacts on the UI thread, where the runnable from
        // queryDeletedContacts has already run at once. So the box ends disabled with the
        // no-contact hint even if flagged rows remain.
        searchEditText.setHint(getResources().getString(R.string.no_contact));
        searchEditText.setEnabled(false);



    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deleted_contacts, container, false);
        // The cast needs the host to be an AppCompatActivity. It comes before initViews and the
        // permission check, because both go through the field.
        activity = (AppCompatActivity) getActivity();
        initViews(view);
        // The query runs off the main thread behind a progress dialog. The click and search
        // listeners are attached right after, before the list is filled. Without READ_CONTACTS,
        // the permissions are asked first and onRequestPermissionsResult loads the list on grant.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
            // This shares request code 100 with loadContacts, so onRequestPermissionsResult treats
            // both requests the same way.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 100);
        }
        else {
            new ContactsLoadTask().execute();
        }
        // Both listeners are attached even while the permission request is pending. Until a load,
        // they work on the empty initial list.
        contactsList.setOnItemClickListener(new ContactClickListener());
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        setHasOptionsMenu(true);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode ==100){
            // READ_CONTACTS comes first in the request under code 100, so the first result decides.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                // A grant reloads through loadContacts on the UI thread, not through
                // ContactsLoadTask, so no progress dialog appears.
                loadContacts();
            }
            else{
                Toast.makeText(activity, "Until you grant the permission, we cannot display contacts", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Back starts the selection screen and finishes the host activity. More restores all
        // contacts only when some are loaded.
        switch (v.getId()){
            case R.id.ivBack:
                Intent intent = new Intent(getActivity(), SelectContactOrFilesToRecoverActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.ivMore:
                // This checks the full loaded list, not the search-filtered one, so restore-all
                // works even while the search hides every row.
                if(contacts!=null && contacts.size()>0){
                    restoreAllContacts();
                }
                break;
        }
    }

    /**
     * onPreExecute shows a non-cancelable dialog on the UI thread. doInBackground queries and
     * builds the adapter on a worker thread, and onPostExecute dismisses the dialog.
     */
    public class ContactsLoadTask extends AsyncTask{
        private ProgressDialog progressDialog;

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] objects) {
            contacts = queryDeletedContacts();
            adapter = new ContactsAdapter(contacts);
            // Views may be changed only on the UI thread, so installing the adapter is posted
            // there. The contacts and adapter fields themselves are written from the worker
            // thread.
            activity.runOnUiThread(new UiRefreshRunnable());
            return null;
        }

        class UiRefreshRunnable implements Runnable{
            @Override
            public void run() {
                contactsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Loading Deleted Contacts");
            progressDialog.show();

        }
    }

    /**
     * It reads the id from the row's tag rather than from the position, so it restores the right
     * contact in a filtered list too.
     */
    class ContactClickListener implements AdapterView.OnItemClickListener{

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getView set the tag to the raw contact id string.
            String contactId = view.getTag().toString();
            restoreContact(contactId);
        }
    }

    /**
     * The list passed to the constructor is kept as it is, so the rows reflect whatever that list
     * holds when the view is refreshed.
     */
    public class ContactsAdapter extends BaseAdapter{

        ArrayList<ContactEntity> items = new ArrayList<>();

        /**
         * Both fields are overwritten on every getView call and hold only the last bound row's
         * views.
         */
        TextView nameView, numberView;

        public ContactsAdapter(ArrayList<ContactEntity> contacts){
            this.items = contacts;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id. Clicks use the row tag instead.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ContactEntity item = items.get(position);

            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled rows are reused. New rows are inflated without a parent.
            if(row == null){
                row=inflater.inflate(R.layout.contact_row, null);
            }

            nameView = row.findViewById(R.id.tvName);
            numberView = row.findViewById(R.id.tvNumber);

            nameView.setText(item.getName());
            // The number line is hidden when the number is null or empty, such as the "" that the
            // query sets when no phone row is found.
            if(item.getNumber()!=null && !item.getNumber().equals("")){
                numberView.setVisibility(View.VISIBLE);
                numberView.setText(item.getNumber());
            }
            else{
                numberView.setVisibility(View.GONE);
            }
            row.setTag(item.getId());





            return row;
        }
    }

    // Reads all raw contacts flagged as deleted, with the first data value of each
    public ArrayList<ContactEntity> queryDeletedContacts(){
        // The list is built on the calling thread. Only the change to the search box below is
        // posted to the UI thread.
        ArrayList<ContactEntity> results = new ArrayList<ContactEntity>();

        final ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");

        ContentResolver resolver = activity.getContentResolver();


        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED,
                null, null);

        // An empty cursor gives an empty list, and the search box is then disabled with the
        // no-contact hint.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do{

                ContactEntity entity = new ContactEntity();
                String cursorId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID));

                entity.setId(cursorId);
                // Looks up the phone rows of RawContactsEntity whose Data._ID equals this raw
                // contact id. Only the first row's NUMBER is kept; with no row, the number is "" and
                // is hidden in the list.
                Cursor pCur =  resolver.query(
                        ContactsContract.RawContactsEntity.CONTENT_URI,
                        null,
                        ContactsContract.Data._ID + " = " + cursorId + " AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                        null);

                if(pCur!=null && pCur.moveToFirst()){
                    String phoneNumber = pCur.getString(
                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    entity.setNumber(phoneNumber);
                }
                else{
                    entity.setNumber("");
                }

                pCur.close();

                // The name can come back null. Search never matches null names, though they still
                // show as rows here.
                entity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));


                results.add(entity);
                // The entity is also added to the contacts field, besides the returned list.
                contacts.add(entity);
            }while(cursor.moveToNext());
        }
        cursor.close();

        // An empty result disables search and shows the no-contact hint. Otherwise search is
        // enabled with the search hint. The load task calls this from a worker thread, so the
        // search box is changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(results.size()<=0){
                    searchEditText.setEnabled(false);
                    searchEditText.setHint(getResources().getString(R.string.no_contact));

                }
                else{
                    Log.e("789012", "789012");
                    searchEditText.setEnabled(true);
                    searchEditText.setHint(getResources().getString(R.string.search_contact));
                    searchEditText.setHintTextColor(getResources().getColor(R.color.gray3));
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                }
            }
        });


        return results;

    }

    /**
     * Matching is a case-insensitive substring test on the name. For example, "an" matches "Diana"
     * and "ANNA", while "Al" does not match "A".
     */
    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int n = s.length();
            ArrayList<ContactEntity> results = new ArrayList<>();
            for(ContactEntity contact: contacts){

                // A name shorter than the query cannot contain it, so it is skipped before
                // lowercasing. Null names are always skipped.
                if(contact.getName()!=null && n<=contact.getName().length() ){
                    if(contact.getName().toLowerCase().contains(s.toString().toLowerCase())){
                        results.add(contact);
                    }
                }

            }

            // Each keystroke installs a new adapter over the filtered list and leaves contacts
            // unchanged. A later restore then clears the search text, which restores the full
            // view.
            adapter = new ContactsAdapter(results);

            contactsList.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Every callback is empty, so attaching this listener has no effect.
     */
    class HideAnimationListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
