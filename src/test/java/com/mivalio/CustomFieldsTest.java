/*
 * Exercises the file, table and barcode custom fields of a checkout block, opened through
 * CheckoutBookingTest.open. Pictures, documents and scans leave the app as intents, which the host
 * records in host.external. Their results are fed back with receiveResult, and the host is settled
 * before the next check. book() fills the block's required details, submits and confirms, then
 * returns each custom field's data as the server stored it, in field order. details() reopens the
 * booked task in TaskDetailsActivity to check that the same data shows read-only.
 */
package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.FavLocationActivity;
import com.mivalio.activity.GetAddress;
import com.mivalio.activity.SubTaskActivity;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.ImageListItem;
import com.mivalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file, table and barcode custom fields of a checkout task block: the appointment offering with
 * the Express_Delivery template (templates.json), whose fields are Parcel size, Signature required,
 * Parcel photo (Image), Invoice copy (Document), Item list (Table) and Parcel barcode (Barcode).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFieldsTest {

    /**
     * The address returned by the map for the Opera House position that onTheMap saves.
     */
    private static final String OPERA_HOUSE = "Sydney Opera House, Bennelong Point, Sydney NSW 2000, Australia";

    private AppHost host;
    private CheckOutActivity screen;
    /**
     * The block that field(i) reads from. Tests assign it again after adding blocks.
     */
    private View block;

    @Before
    public void setUp() {
        host = new AppHost();
        // Both are set before any test opens the screen: the selected products are cleared, and
        // Express_Delivery is chosen so blocks show its six fields.
        Dependencies.setSelectedProductsArrayList(null);
        AppConfig.setDeliveryTypeTemplates(AppHost.app(), "Express_Delivery");
    }

    /** Opens the offering (1: the appointment) with its first pickup or appointment block in front. */
    private void open(int offering) {
        screen = CheckoutBookingTest.open(host, offering, false);
        // For the appointment offering, the appointment block is the pickup list's first child.
        block = block(R.id.llPickupTaskList);
    }

    private View block(int list) {
        return ((ViewGroup) screen.findViewById(list)).getChildAt(0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void yes() {
        // Confirms the latest dialog, whether a delete question or the booking question.
        host.tap(((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private Intent lastExternal() {
        // The newest intent the screen sent outside the app, such as a picker, camera, viewer or
        // scanner.
        return host.external.get(host.external.size() - 1);
    }

    /** The custom field view of the block's field at the index (0 Parcel size ... 5 Parcel barcode). */
    private View field(int i) {
        // Indexes match the class comment, and also match the positions of the data book()
        // returns.
        return ((ViewGroup) block.findViewById(R.id.llTaskCustomFields)).getChildAt(i);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1000×1000 measure and layout makes the RecyclerView bind its rows. It is called
        // again after each change so getChildAt sees the current rows, e.g. one row after a
        // delete.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Books the appointment (address, phone, parcel size) and gives the data of each custom field sent. */
    private JsonArray book() {
        host.tap(block.findViewById(R.id.etTaskDetailsAddress));
        FavLocationActivity fav = host.top(FavLocationActivity.class);
        ((TextView) fav.findViewById(R.id.etAddress)).setText("Bondi Beach");
        host.tap(fav.findViewById(R.id.btnDone));
        ((TextView) block.findViewById(R.id.etTaskDetailsPhone)).setText("412345678");
        // Chooses the first Parcel size option, after the address and phone, before submitting.
        host.tap(((ViewGroup) field(0).findViewById(R.id.rgDropdown)).getChildAt(0));
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        yes();
        JsonArray data = new JsonArray();
        // Each entry's data is copied in order, so get(i) matches field(i).
        for (JsonElement field : host.server.store.tasks.get(0).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            data.add(field.getAsJsonObject().get("data"));
        }
        return data;
    }

    /** Adds a picture to the Parcel photo field from the gallery, or from the camera once its permission is granted. */
    private void addPicture(boolean camera) throws Exception {
        host.tap(field(2).findViewById(R.id.vCustomFieldIcon));
        // Item 0 of the field's dialog uses the camera, item 1 the gallery.
        shadowOf(((AlertDialog) AppHost.dialog()).getListView()).performItemClick(camera ? 0 : 1);
        host.settle();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        File file = new File(screen.getCacheDir(), "picture.png");
        Uri uri = Uri.fromFile(file);
        if (camera) {
            // The camera asks for its permission with request code 201. The output URI is then
            // read from the capture intent's EXTRA_OUTPUT, and the picture is written there.
            assertEquals(201, shadowOf(screen).getLastRequestedPermission().requestCode);
            host.grant(Manifest.permission.CAMERA);
            screen.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            host.settle();
            uri = lastExternal().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        // The PNG is written before the result arrives, so the file is there when the screen reads
        // it.
        try (OutputStream out = screen.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A gallery result carries the picked URI as data. A camera result has none, since the
        // picture is already at the output URI.
        shadowOf(screen).receiveResult(lastExternal(), Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
        host.settle();
    }

    /** The details of the booked task, opened as the task list does. */
    private TaskDetailsActivity details() {
        // The checkout intent's extras carry the user data. They are reused, with the stored
        // task's job_id added, as the task list does.
        return host.launch(TaskDetailsActivity.class, new Intent(AppHost.app(), TaskDetailsActivity.class)
                .putExtras(screen.getIntent()).putExtra("job_id", host.server.store.tasks.get(0).get("job_id").getAsInt()));
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            // Reads the whole body from the URL the server serves.
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadedFileKeepsItsServerAddressThroughAParcel() {
        ImageListItem item = new ImageListItem("/sdcard/parcel.pdf");
        item.setServerUrl("http://127.0.0.1/files/1/parcel.pdf");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read position is reset to 0; otherwise reading would start after the written data.
        parcel.setDataPosition(0);

        assertEquals("http://127.0.0.1/files/1/parcel.pdf", ImageListItem.CREATOR.createFromParcel(parcel).getServerUrl());
    }

    @Test
    public void imagesAreUploadedShownAndADeletedOneIsNotSent() throws Exception {
        open(1);
        RecyclerView images = field(2).findViewById(R.id.rvImages);
        // One picture from the gallery and one from the camera give two thumbnails.
        addPicture(false);
        addPicture(true);
        // Each thumbnail opens the picture the server serves.
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            host.tap(laidOut(images).getChildAt(i).findViewById(R.id.imgSnapshot));
            urls[i] = lastExternal().getDataString();
            // Each upload is served from the server's files/ path with a task_images_IMG_ name.
            assertTrue(urls[i], urls[i].startsWith(host.server.url() + "files/") && urls[i].contains("task_images_IMG_"));
            byte[] jpeg = fetch(urls[i]);
            // Byte 1 is shifted into the high half and byte 0 fills the low half, so the check is
            // byte 0 = 0xFF and byte 1 = 0xD8, the JPEG start marker.
            assertEquals(0xd8ff, (jpeg[1] & 0xff) << 8 | jpeg[0] & 0xff);
        }

        // Deleting the first picture asks for confirmation. Once confirmed, only the second URL
        // stays and is sent, as a JSON array string.
        host.tap(images.getChildAt(0).findViewById(R.id.ivDeleteImage));
        yes();
        assertEquals(1, laidOut(images).getChildCount());
        assertEquals("[\"" + urls[1] + "\"]", book().get(2).getAsString());
    }

    /** Picks a file of the name (and its name as content) for the Invoice copy field. */
    private void pickDocument(String name) throws Exception {
        host.tap(field(3).findViewById(R.id.rlAddImages));
        Intent picker = lastExternal();
        // The picker asks for content of any MIME type.
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", picker.getAction() + " " + picker.getType());
        File file = new File(screen.getCacheDir(), name);
        // The file's content is its own name, so a fetch of the uploaded copy can be compared with
        // the name.
        java.nio.file.Files.write(file.toPath(), name.getBytes());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Adds a PDF to the Invoice copy field, granting the storage permission it asks for first; gives the document list. */
    private RecyclerView addDocument() throws Exception {
        host.tap(field(3).findViewById(R.id.rlAddImages));
        // The first tap only requests storage permission, which shows up as a permission-request
        // intent. pickDocument taps again after the grant, and that tap opens the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", lastExternal().getAction());
        host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickDocument("invoice.pdf");
        RecyclerView documents = field(3).findViewById(R.id.rvImages);
        // The upload finishes asynchronously, so the host settles until the list holds one
        // document.
        host.settleUntil(() -> documents.getAdapter().getItemCount() == 1);
        return laidOut(documents);
    }

    @Test
    public void documentIsUploadedOpenedAndSent() throws Exception {
        open(1);
        View document = addDocument().getChildAt(0);
        // A .pdf file is shown with the PDF document icon.
        assertEquals(R.drawable.ic_doc_pdf, shadowOf(document.<ImageView>findViewById(R.id.imgSnapshot).getDrawable()).getCreatedFromResId());
        host.tap(document.findViewById(R.id.imgSnapshot));
        String url = lastExternal().getDataString();
        assertTrue(url, url.startsWith(host.server.url() + "files/") && url.endsWith("task_docs_invoice.pdf"));
        assertEquals("invoice.pdf", new String(fetch(url)));
        assertEquals("[\"" + url + "\"]", book().get(3).getAsString());

        // The booking's details list it read-only.
        View listed = laidOut(details().findViewById(R.id.rvImages)).getChildAt(0);
        // In the details view, the delete control is hidden, but tapping still opens the same URL.
        assertEquals(View.GONE, listed.findViewById(R.id.llDeleteImage).getVisibility());
        host.tap(listed.findViewById(R.id.imgSnapshot));
        assertEquals(url, lastExternal().getDataString());
    }

    @Test
    public void deletedLastDocumentStaysDeletedWhenTheFieldsShowAgain() throws Exception {
        // Multiple tasks are allowed so the add buttons work. After a pickup is added, block
        // points at the pickup list's first block again.
        AppConfig.setMultipleTaskAllowed(AppHost.app(), true);
        open(0);
        host.tap(screen.findViewById(R.id.tvAddPickup));
        block = block(R.id.llPickupTaskList);
        host.tap(addDocument().getChildAt(0).findViewById(R.id.llDeleteImage));
        assertEquals(screen.getString(R.string.delete_this_document_text), ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        yes();
        // Once the only document is deleted, the document list is hidden.
        assertEquals(View.GONE, field(3).findViewById(R.id.llImages).getVisibility());

        // The first delivery shows the same delivery-type fields.
        host.tap(screen.findViewById(R.id.tvAddDelivery));
        block = block(R.id.llDeliveryTaskList);
        assertEquals(View.GONE, field(3).findViewById(R.id.llImages).getVisibility());
    }

    @Test
    public void barcodeIsScannedIntoTheField() {
        open(1);
        host.tap(field(5).findViewById(R.id.ivBarcodeScan));
        Intent scan = lastExternal();
        // The scan goes to the ZXing capture activity.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, null);
        host.settle();
        // A cancelled scan shows canceled_text and leaves the field empty; the OK result then
        // fills it.
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.canceled_text)));

        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "4006381333931"));
        host.settle();
        assertEquals("4006381333931", ((TextView) field(5).findViewById(R.id.etCustomField)).getText().toString());
        assertEquals("4006381333931", book().get(5).getAsString());
    }

    /** The table editor the Item list field opens. */
    private SubTaskActivity openTable() {
        // Tapping the Item list field opens SubTaskActivity, the table editor.
        host.tap(field(4).findViewById(R.id.llTableList));
        return host.top(SubTaskActivity.class);
    }

    private static View row(SubTaskActivity table, int row) {
        return laidOut(table.findViewById(R.id.rvCheckList)).getChildAt(row);
    }

    private static View cell(SubTaskActivity table, int row, int column) {
        // Cells are the children of the row's llTablesItems, in column order: 0 item, 1 text, 2
        // dropdown, 3 drop-off.
        return ((ViewGroup) row(table, row).findViewById(R.id.llTablesItems)).getChildAt(column);
    }

    private static TextView value(SubTaskActivity table, int row, int column) {
        return cell(table, row, column).findViewById(R.id.tvTableValue);
    }

    /** Opens the map from the row's drop-off cell. */
    private GetAddress pickDropOff(SubTaskActivity table, int row) {
        // The drop-off cell opens GetAddress. btNext takes the address for the saved location.
        host.tap(cell(table, row, 3).findViewById(R.id.llCustomTableField));
        return host.top(GetAddress.class);
    }

    /** A device with Play services (for the map) at the Opera House. */
    private void onTheMap() throws Exception {
        // Location is granted and a location saved before the map opens, so GetAddress starts at
        // the Opera House position.
        host.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AddressTest.installPlayServices();
        LocationUtils.saveLocation(AppHost.app(), AddressTest.location(-33.8568, 151.2153));
    }

    @Test
    public void tableRowsAreEditedSavedAndSent() throws Exception {
        onTheMap();
        open(1);
        SubTaskActivity table = openTable();
        assertTrue(AppHost.texts(table).contains("Item list"));
        // An empty table starts with one blank row; its item is mandatory.
        assertEquals("Item *", cell(table, 0, 0).<TextView>findViewById(R.id.tvTableLabel).getText().toString());
        assertEquals("Add text here", value(table, 0, 0).getHint().toString());
        assertEquals(ContextCompat.getColor(table, R.color.seperator_color), value(table, 0, 0).getCurrentHintTextColor());
        // The header option saves the table. It is refused while a mandatory cell is blank.
        host.tap(table.findViewById(R.id.header_option));
        assertTrue(AppHost.texts(table).contains(table.getString(R.string.please_fill_all_mandatory_fields)));

        value(table, 0, 0).setText("Vase");
        value(table, 0, 1).setText("2");
        // Position 2 of the dropdown is sent as val 2 and shown as "Completed" in the details.
        cell(table, 0, 2).<Spinner>findViewById(R.id.spTableField).setSelection(2);
        host.settle();
        host.tap(pickDropOff(table, 0).findViewById(R.id.btNext));
        assertEquals(OPERA_HOUSE, value(table, 0, 3).getText().toString());

        // Somewhere else, the map opens on the address the cell holds.
        LocationUtils.saveLocation(AppHost.app(), AddressTest.location(-33.8910, 151.2760));
        // A second row is added and then deleted, so only row 0 is saved and sent.
        host.tap(table.findViewById(R.id.btnAddItem));
        GetAddress map = pickDropOff(table, 0);
        assertEquals(OPERA_HOUSE, map.<TextView>findViewById(R.id.tvLocation).getText().toString());
        host.tap(map.findViewById(R.id.ibBack));
        host.tap(row(table, 1).findViewById(R.id.ivDeleteTableItem));
        assertEquals(null, row(table, 1));
        host.tap(table.findViewById(R.id.header_option));

        host.top(CheckOutActivity.class);
        // The table field's data is a JSON string. Its body holds rows of cells, each with a val.
        // The drop-off val is itself JSON with add, lat and lng.
        JsonObject sent = new JsonParser().parse(book().get(4).getAsString()).getAsJsonObject();
        JsonArray row = sent.getAsJsonArray("body").get(0).getAsJsonArray();
        assertEquals("Vase", row.get(0).getAsJsonObject().get("val").getAsString());
        assertEquals("2", row.get(1).getAsJsonObject().get("val").getAsString());
        assertEquals(2, row.get(2).getAsJsonObject().get("val").getAsInt());
        JsonObject dropOff = new JsonParser().parse(row.get(3).getAsJsonObject().get("val").getAsString()).getAsJsonObject();
        assertEquals(OPERA_HOUSE + "|-33.8568|151.2153", dropOff.get("add").getAsString() + "|" + dropOff.get("lat").getAsString() + "|" + dropOff.get("lng").getAsString());

        // The booking's details open the table read-only.
        host.tap(details().findViewById(R.id.llTableList));
        table = host.top(SubTaskActivity.class);
        assertEquals("Vase", value(table, 0, 0).getText().toString());
        assertEquals("Completed", value(table, 0, 2).getText().toString());
        assertEquals(View.GONE, table.findViewById(R.id.header_option).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.btnAddItem).getVisibility());
        assertEquals(View.GONE, row(table, 0).findViewById(R.id.ivDeleteTableItem).getVisibility());
    }

    @Test
    public void tableStaysEditableAfterARefusedSaveAndARestore() throws Exception {
        onTheMap();
        open(1);
        SubTaskActivity table = openTable();
        value(table, 0, 0).setText("Vase");
        host.tap(pickDropOff(table, 0).findViewById(R.id.btNext));
        // The drop-off cell stays enabled after an address is chosen.
        assertTrue(cell(table, 0, 3).isEnabled());
        // The second row has no item, so the save is refused: the first row's address can still be changed.
        host.tap(table.findViewById(R.id.btnAddItem));
        host.tap(table.findViewById(R.id.header_option));
        assertTrue(AppHost.texts(table).contains(table.getString(R.string.please_fill_all_mandatory_fields)));
        host.tap(table.findViewById(R.id.btnAddItem));
        assertTrue(cell(table, 0, 3).isEnabled());

        // After the activity is recreated, the save and add controls are still visible, so the
        // table is still editable.
        table.recreate();
        host.settle();
        table = host.top(SubTaskActivity.class);
        assertEquals(View.VISIBLE, table.findViewById(R.id.header_option).getVisibility());
        assertEquals(View.VISIBLE, table.findViewById(R.id.btnAddItem).getVisibility());
    }

    @Test
    public void failedUploadsAndUnsupportedDocumentsAddNothing() throws Exception {
        // Every upload_file request gets a 400 reply with this message. Storage is granted up
        // front, so the first tap opens the picker.
        host.server.route("upload_file", request -> StubServer.Reply.error(400, "The file is too large."));
        host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(1);
        pickDocument("notes.xyz");
        // A .xyz file is refused with the unsupported-document dialog, and nothing is uploaded.
        host.settleUntil(() -> AppHost.dialog() != null);
        assertEquals(screen.getString(R.string.unsupported_documented_added), ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        AppHost.dialog().dismiss();

        pickDocument("invoice.pdf");
        host.settleUntil(() -> AppHost.texts(screen).contains("The file is too large."));
        assertEquals(0, field(3).<RecyclerView>findViewById(R.id.rvImages).getAdapter().getItemCount());
        assertEquals(View.GONE, field(3).findViewById(R.id.llImages).getVisibility());

        addPicture(false);
        // The failed picture upload adds nothing; the image list has no adapter.
        assertEquals(null, field(2).<RecyclerView>findViewById(R.id.rvImages).getAdapter());
        JsonArray sent = book();
        // The result "|[]" means the Parcel photo data is empty and the Invoice copy data is an
        // empty JSON array.
        assertEquals("|[]", sent.get(2).getAsString() + "|" + sent.get(3).getAsString());
    }
}
