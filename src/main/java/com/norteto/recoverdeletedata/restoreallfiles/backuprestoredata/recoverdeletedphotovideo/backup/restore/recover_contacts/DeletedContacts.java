/*
 * Activity form of the deleted-contacts screen: it lists raw contacts flagged as deleted and
 * restores one by tapping a row or all of them through the more button. onCreate binds the views
 * and then either requests READ_CONTACTS and WRITE_CONTACTS or runs CursorLoadTask. That task
 * opens the cursor on the UI thread, walks it on a worker thread while a horizontal progress
 * dialog counts rows, and installs the list in onPostExecute. The restore methods update the
 * provider and then reload synchronously through loadContacts and queryDeletedContacts. The
 * contacts and adapter fields are shared by the loader, the search watcher and both restore paths.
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

public class DeletedContacts extends AppCompatActivity implements View.OnClickListener {

    ListView contactsList;
    /**
     * Replaced by the task's results in onPostExecute and by loadContacts. While loading,
     * doInBackground and queryDeletedContacts also append entities to whatever list this field
     * holds.
     */
    ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
    EditText searchEditText;
    private ImageView backButton, moreButton;
    /**
     * After a search this adapter wraps the filtered list, not contacts.
     */
    ContactsListAdapter adapter;
    /**
     * Raised once for each bulk update in restoreAllContacts that reports changed rows. It is not
     * read or reset here.
     */
    int restoredCount = 0;

    /**
     * Needs setContentView to have run first, because findViewById searches the current layout.
     */
    public void initViews(){
        searchEditText = findViewById(R.id.etSearch);
        contactsList = findViewById(R.id.lvDeletedContacts);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);



    }

    // Clears the deleted flag of a single raw contact
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void restoreContact(String contactId){
        Log.i("ID", "::"+contactId);
        // The id string is concatenated into the selection. For example, a tag of "7" gives
        // "_id=7".
        String selection = ContactsContract.RawContacts._ID+ "="+contactId;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");
        // update returns the number of changed rows. With 0, the list stays as it was and only the
        // search text is cleared.
        int count = getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, selection, null);

        if(count>0){
            Toast.makeText(DeletedContacts.this, "Restored Successfully...", Toast.LENGTH_LONG).show();
            // This empties the list that queryDeletedContacts appends to during the reload.
            // Without permission, it stays empty until the grant reruns the load.
            contacts.clear();


            loadContacts();
        }

        // This fires ContactSearchWatcher with empty text, which shows every loaded contact that
        // has a non-null name.
        searchEditText.setText("");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void loadContacts(){
        // Without READ_CONTACTS on API 23 and above, only the request is made. On grant,
        // onRequestPermissionsResult loads the list.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
        }
        else {
            // Unlike CursorLoadTask, this queries on the calling thread and shows no progress
            // dialog.
            contacts = queryDeletedContacts();
            adapter = new ContactsListAdapter(contacts);
            contactsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    // Reads all raw contacts flagged as deleted, with the first data value of each
    public ArrayList<ContactEntity> queryDeletedContacts(){
        // Rebuilds the list on the calling thread. restoreContact and restoreAllContacts reach it
        // through loadContacts from click handlers.
        ArrayList<ContactEntity> results = new ArrayList<ContactEntity>();

        final ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");

        ContentResolver resolver = this.getContentResolver();


        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED,
                null, null);

        // An empty cursor skips the loop, and the empty branch below disables the search box.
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

                // The name can be null. Search skips null names, but the adapter still shows such
                // rows.
                entity.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));


                results.add(entity);
                // Also added to the contacts field, besides the returned list.
                contacts.add(entity);
            }while(cursor.moveToNext());
        }
        cursor.close();

        // The empty branch changes the search box directly, while the other branch posts the
        // change. Called on the UI thread, the posted runnable runs at once, so both take effect
        // before the method returns.
        if(results.size()<=0){
            searchEditText.setEnabled(false);
            searchEditText.setHint(getResources().getString(R.string.no_contact));

        }
        else{
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchEditText.setEnabled(true);
                    searchEditText.setHint(getResources().getString(R.string.search_contact));
                    searchEditText.setHintTextColor(getResources().getColor(R.color.gray3));
                }
            });

        }


        return results;

    }

    /**
     * The same DELETED selection as the load is used. Each cursor row whose flag reads "1" runs
     * one bulk update, and the list is then reloaded.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void restoreAllContacts(){

        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");

        ContentResolver resolver = this.getContentResolver();


        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED,
                null, null);

        Log.i("count", cursor.getCount()+"");
        // With an empty cursor there is no update, toast or reload, but the search box is still
        // disabled below.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do {
                // The update has no id in its selection, so the first matching row clears the flag
                // on every marked raw contact.
                String deletedFlag = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DELETED));
                // The cursor's values do not change after an update, so every row read as "1"
                // repeats the same bulk call. restoredCount counts only calls that report changed
                // rows.
                if(deletedFlag.equals("1")){
                    int count = resolver.update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts.DELETED+"=1",
                    null);

                    if(count>0){
                        restoredCount++;

                    }

                }

            }while(cursor.moveToNext());

            // Shown whenever the cursor had rows, whatever the update counts were.
            Toast.makeText(DeletedContacts.this, "All Contacts Restored...", Toast.LENGTH_LONG).show();
            contacts.clear();



            // Runs before the two lines below, which overwrite the search box state that
            // queryDeletedContacts set. The box ends disabled with the no-contact hint.
            loadContacts();
        }
        cursor.close();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animation.setAnimationListener(new SlideDownListener());
        searchEditText.setHint(getResources().getString(R.string.no_contact));
        searchEditText.setEnabled(false);



    }

    /**
     * super.onBackPressed finishes this activity by default. The selection screen is then started,
     * and finish is called again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(DeletedContacts.this, SelectContactOrFilesToRecoverActivity.class);
        startActivity(intent);
        this.finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Back goes to the selection screen the same way onBackPressed does. More restores all
        // contacts only when the full loaded list is non-empty.
        switch (v.getId()){
            case R.id.ivBack:
                Intent intent = new Intent(DeletedContacts.this, SelectContactOrFilesToRecoverActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.ivMore:
                // This checks the full loaded list, not the filtered one, so restore-all works
                // while a search hides every row.
                if(contacts!=null && contacts.size()>0){
                    restoreAllContacts();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity uses the same layout as the fragment, so initViews finds the same view ids.
        setContentView(R.layout.fragment_deleted_contacts);
        initViews();
        // The rows are read in the task's background step. The list stays empty until
        // onPostExecute attaches the adapter. Without READ_CONTACTS, the permissions are asked
        // first and the task runs on grant.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
            // Request code 100 is also used by loadContacts, so a grant from either request runs
            // CursorLoadTask.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 100);
        }
        else {
            new CursorLoadTask().execute();
        }
        // Both listeners are attached even while permission is pending. Until a load, they work on
        // the empty initial list.
        contactsList.setOnItemClickListener(new ContactItemClickListener());
        searchEditText.addTextChangedListener(new ContactSearchWatcher());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode ==100){
            // The length check sends an empty result array, as from an interrupted request, to the
            // toast instead of failing on index 0. Only the first permission, READ_CONTACTS,
            // decides.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                new CursorLoadTask().execute();
            }
            else{
                Toast.makeText(DeletedContacts.this, "Until you grant the permission, we cannot display contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * It takes the raw contact id from the row's tag, so a tap restores the right contact even in
     * a filtered list.
     */
    class ContactItemClickListener implements AdapterView.OnItemClickListener{

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String contactId = view.getTag().toString();
            restoreContact(contactId);
        }
    }

    /**
     * The list passed to the constructor is kept as it is, so the rows follow whatever that list
     * holds when the view is refreshed.
     */
    public class ContactsListAdapter extends BaseAdapter {
        ArrayList<ContactEntity> items = new ArrayList<>();

        /**
         * Both fields are overwritten on each getView call and hold only the last bound row's
         * views.
         */
        TextView nameView, numberView;

        public ContactsListAdapter(ArrayList<ContactEntity> contacts){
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
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled rows are reused. New rows are inflated without a parent.
            if(row == null){
                row=inflater.inflate(R.layout.contact_row, null);
            }

            nameView = row.findViewById(R.id.tvName);
            numberView = row.findViewById(R.id.tvNumber);

            nameView.setText(item.getName());
            // The number line is hidden when the number is null or empty, such as the "" set for a
            // raw contact with no phone row.
            if(item.getNumber()!=null && !item.getNumber().equals("")){
                numberView.setVisibility(View.VISIBLE);
                numberView.setText(item.getNumber());
            }
            else{
                numberView.setVisibility(View.GONE);
            }
            // ContactItemClickListener reads this id to pick the raw contact to restore.
            row.setTag(item.getId());





            return row;
        }
    }

    /**
     * onPreExecute must run before doInBackground, because it creates the dialog, the resolver and
     * the cursor that doInBackground walks. onPostExecute publishes results into contacts and the
     * list view.
     */
    public class CursorLoadTask extends AsyncTask{
        private Cursor cursor;
        private ProgressDialog progressDialog;
        private ContentResolver resolver;
        /**
         * Built by doInBackground and installed as contacts in onPostExecute. Being final and
         * initialized, it is never null.
         */
        final ArrayList<ContactEntity> results = new ArrayList<ContactEntity>();
        /**
         * The next value for the progress bar. ProgressUpdateRunnable threads read and raise it
         * while holding the task's monitor.
         */
        int progress = 0;

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] objects) {
            final ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.DELETED, "0");


            // The bar's maximum is the row count. For example, 25 flagged rows give a bar from 0
            // to 25.
            if(this.cursor.getCount()>0){
                progress = 0;
                this.progressDialog.setMax(this.cursor.getCount());
            }

            // Only a non-empty cursor is moved to its first row and walked.
            if(this.cursor.getCount()>0){
                this.cursor.moveToFirst();
                do{

                    ContactEntity entity = new ContactEntity();
                    String cursorId = this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.RawContacts._ID));

                    entity.setId(cursorId);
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

                    // Read from the outer cursor's row after the phone lookup. It can be null,
                    // which search skips.
                    entity.setName(this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));


                    results.add(entity);
                    // Also appended to the contacts field; onPostExecute later replaces that field
                    // with results.
                    contacts.add(entity);
                    // Each processed row starts a thread. That thread sets the bar to the current
                    // counter and then raises the counter by one, one thread at a time.
                    new Thread(new ProgressUpdateRunnable()).start();
                }while(this.cursor.moveToNext());
            }
            // This closes the cursor that onPreExecute opened, so no other method may read it
            // after this task runs.
            this.cursor.close();


            return null;
        }

        class ProgressUpdateRunnable implements Runnable{
            @Override
            public void run() {
                // The lock makes set-then-increment one step across the threads, so the values go
                // out in order. For example, with 3 rows the bar is set to 0, 1 and 2.
                synchronized (CursorLoadTask.this) {
                    progressDialog.setProgress(progress);
                    progress++;
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // onPostExecute runs on the UI thread, so the runOnUiThread calls below execute at
            // once.
            Animation animation = AnimationUtils.loadAnimation(DeletedContacts.this, R.anim.slide_up);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The search box is enabled with the search hint when the walk found rows, and
                    // disabled with the no-contact hint otherwise.
                    if(results!=null && results.size()>0){
                        searchEditText.setEnabled(true);
                        searchEditText.setHint(getResources().getString(R.string.search_contact));
                        searchEditText.setHintTextColor(getResources().getColor(R.color.gray3));
                    }
                    else{
                        searchEditText.setEnabled(false);
                        searchEditText.setHint(getResources().getString(R.string.no_contact));
                    }
                }
            });

            // The field now points at this task's results, which later restores and searches use.
            contacts = results;
            adapter = new ContactsListAdapter(contacts);

            runOnUiThread(new RefreshAdapterRunnable());
            // The dialog is dismissed only after the adapter is installed.
            progressDialog.dismiss();
        }

        class RefreshAdapterRunnable implements Runnable{
            @Override
            public void run() {
                contactsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built before the cursor query, so the dialog exists when doInBackground sets its
            // maximum.
            progressDialog = new ProgressDialog(DeletedContacts.this);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Loading Deleted Contacts");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            this.resolver = getContentResolver();
            // The cursor is opened here on the UI thread before the dialog shows. doInBackground
            // walks it and closes it.
            this.cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED,
                    null, null);
            // The horizontal style shows the bar that setMax and setProgress drive.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    /**
     * Matching is a case-insensitive substring test on the name. For example, "ia" matches "Diana"
     * and "MARIA".
     */
    class ContactSearchWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int n = s.length();
            ArrayList<ContactEntity> results = new ArrayList<>();
            for(ContactEntity contact: contacts){

                // A name shorter than the query cannot contain it, so it is skipped early. Null
                // names are always skipped.
                if(contact.getName()!=null && n<=contact.getName().length() ){
                    if(contact.getName().toLowerCase().contains(s.toString().toLowerCase())){
                        results.add(contact);
                    }
                }

            }

            // A new adapter over the filtered list is installed each time the text changes, and
            // contacts itself is unchanged.
            adapter = new ContactsListAdapter(results);

            contactsList.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Every callback is empty, so attaching this listener has no effect.
     */
    class SlideDownListener implements Animation.AnimationListener{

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
