/*
 * Drives SetActivity through its two lists. The document-type ListView's selection is saved to
 * DocTypeDao; the upload RecyclerView's checked option expands into its own value rows and is
 * saved to SharedPrefs. Both are saved when the screen is left by Back, and each test checks them
 * by opening Settings again from Main. The last two tests call DocTypeRepository directly, with a
 * context reporting another package name, to see which catalogue it loads.
 */
package com.rallarex.passportreader;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallarex.passportreader.activtiy.MainActivity;
import com.rallarex.passportreader.activtiy.SetActivity;
import com.rallarex.passportreader.bean.DocItem;
import com.rallarex.passportreader.data.DocTypeRepository;
import com.rallarex.passportreader.greendao.dao.DocTypeDao;
import com.rallarex.passportreader.greendao.entity.DocType;
import com.rallarex.passportreader.support.ResourceLookup;
import com.rallarex.passportreader.support.SharedPrefs;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

    private SetActivity openSettings() {
        MainActivity main = openMain();
        main.onSetClickListener(null);
        return follow(SetActivity.class);
    }

    private void pressBack(SetActivity set) {
        // Back through onKeyDown is the path that saves, and it must start Main for follow to
        // succeed.
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(MainActivity.class);
    }

    private List<String> selectedNames(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Every item, including the group header at position 0, is a DocType, so the cast holds
        // for each row.
        for (int i = 0; i < adapter.getCount(); i++) {
            DocType docType = (DocType) adapter.getItem(i);
            if (docType.isSelected()) {
                names.add(docType.getName());
            }
        }
        return names;
    }

    @Test
    public void documentTypesAreToggledSavedOnBackAndShownAgain() {
        SetActivity set = openSettings();
        ListView list = set.findViewById(id("MyListView"));
        ListAdapter adapter = list.getAdapter();
        // Eight rows: a disabled group header at 0, then the types; on a fresh table only the
        // passport is selected.
        assertEquals(8, adapter.getCount());
        assertEquals(string("passport_other_travel_card"), ((DocType) adapter.getItem(0)).getGroupName());
        assertFalse(adapter.isEnabled(0));
        assertEquals(List.of(string("passport")), selectedNames(adapter));

        // A row tap on the visa, a checkbox tap on the Hong Kong and Macau permit, a row tap
        // taking the passport off.
        list.performItemClick(null, 5, 5);
        // getView builds row 2 with the adapter's own listeners, so clicking its checkbox toggles
        // the item as a user's tap would.
        View row = adapter.getView(2, null, list);
        ((CompoundButton) row.findViewById(id("cb_doctype"))).performClick();
        list.performItemClick(null, 1, 1);
        // Names come back in list order, so the permit at row 2 comes before the visa at row 5
        // whatever the tap order.
        assertEquals(List.of(string("EPT_HK_Macau"), string("visa")), selectedNames(adapter));

        // The layout's back button.
        ViewGroup root = (ViewGroup) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
        // The back button is the layout root's first child; the two stored rows then come out in
        // list order as types 9 and 12.
        root.getChildAt(0).performClick();
        follow(MainActivity.class);
        List<DocType> stored = DocTypeDao.queryAll();
        assertEquals(2, stored.size());
        assertEquals(9, stored.get(0).getType());
        assertEquals(12, stored.get(1).getType());

        SetActivity again = openSettings();
        assertEquals(List.of(string("EPT_HK_Macau"), string("visa")),
                selectedNames(((ListView) again.findViewById(id("MyListView"))).getAdapter()));
    }

    private RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        // A RecyclerView binds holders only for rows in view, so the row is scrolled to and laid
        // out first; otherwise lower rows return null.
        rows.scrollToPosition(position);
        idle();
        return rows.findViewHolderForAdapterPosition(position);
    }

    private void check(RecyclerView rows, int position) {
        ((CompoundButton) row(rows, position).itemView.findViewById(id("cb_upload"))).performClick();
        // A check inserts or removes value rows, so the looper runs before positions are used
        // again.
        idle();
    }

    private void type(RecyclerView rows, int position, String text) {
        ((EditText) row(rows, position).itemView.findViewById(id("et_upload_value"))).setText(text);
    }

    private List<String> typeIds(RecyclerView rows) {
        List<String> typeIds = new ArrayList<>();
        for (DocItem item : ((com.rallarex.passportreader.adapter.UploadAdapter) rows.getAdapter()).getItems()) {
            // A trailing "+" marks a checked item: "0+" is option 0 checked, and "0_url" is the
            // value row it expanded.
            typeIds.add(item.getTypeId() + (item.isChecked() ? "+" : ""));
        }
        return typeIds;
    }

    @Test
    public void uploadSettingsOneOfHttpAndFtpSavedOnBackAndShownAgain() {
        SetActivity set = openSettings();
        RecyclerView rows = set.findViewById(id("recycle_view"));
        assertEquals(List.of("0", "1", "2"), typeIds(rows));

        check(rows, 0);
        // Checking option 0 inserts its URL row directly below it, which pushes option 1 to
        // position 2.
        assertEquals(List.of("0+", "0_url", "1", "2"), typeIds(rows));
        type(rows, 1, "http://127.0.0.1/up?fileName=");

        // Position 2 is now option 1. Checking it unchecks option 0 and folds its URL row, so
        // option 1 returns to position 1 and unfolds into five rows at 2 to 6, with option 2 at 7.
        check(rows, 2);
        assertEquals(List.of("0", "1+", "1_ip", "1_port", "1_username", "1_password", "1_remote_path", "2"), typeIds(rows));
        type(rows, 2, "127.0.0.1");
        type(rows, 3, "2121");
        type(rows, 4, "scanner");
        type(rows, 5, "secret");
        type(rows, 6, "cards");
        // Option 2 is checked independently and saved as isOpendetectLightspot.
        check(rows, 7);
        pressBack(set);

        // upLoadType 2 records option 1 and the port is stored as an int; the HTTP URL typed
        // earlier is not kept, because its option was unchecked before saving.
        assertEquals(2, SharedPrefs.get(app, "upLoadType", 0));
        assertEquals("127.0.0.1", SharedPrefs.get(app, "ftp_ip", ""));
        assertEquals(2121, SharedPrefs.get(app, "ftp_port", 0));
        assertEquals("scanner", SharedPrefs.get(app, "ftp_username", ""));
        assertEquals("secret", SharedPrefs.get(app, "ftp_password", ""));
        assertEquals("cards", SharedPrefs.get(app, "ftp_remotePath", ""));
        assertTrue(SharedPrefs.get(app, "isOpendetectLightspot", false));
        assertEquals("", SharedPrefs.get(app, "defaultHttpURL", ""));

        RecyclerView shown = openSettings().findViewById(id("recycle_view"));
        assertEquals(List.of("0", "1+", "1_ip", "1_port", "1_username", "1_password", "1_remote_path", "2+"), typeIds(shown));
        // The port saved as 2121 is shown again as text.
        assertEquals("2121", ((EditText) row(shown, 3).itemView.findViewById(id("et_upload_value"))).getText().toString());

        // Unchecking FTP folds it and stores no upload type.
        check(shown, 1);
        assertEquals(List.of("0", "1", "2+"), typeIds(shown));
    }

    @Test
    public void httpUrlIsSavedAndTheFtpPortDefaultsTo21() {
        SetActivity set = openSettings();
        RecyclerView rows = set.findViewById(id("recycle_view"));
        check(rows, 1);
        // The port row of a newly opened option 1 starts at 21.
        assertEquals("21", ((EditText) row(rows, 3).itemView.findViewById(id("et_upload_value"))).getText().toString());
        // Checking option 0 folds option 1 again, so the URL row is back at position 1; upLoadType
        // 1 and the URL are saved, and light-spot detection stays off.
        check(rows, 0);
        type(rows, 1, "http://127.0.0.1/up?fileName=");
        pressBack(set);
        assertEquals(1, SharedPrefs.get(app, "upLoadType", 0));
        assertEquals("http://127.0.0.1/up?fileName=", SharedPrefs.get(app, "defaultHttpURL", ""));
        assertFalse(SharedPrefs.get(app, "isOpendetectLightspot", true));
    }

    @Test
    public void ftpWithoutAPortStillSavesItsOtherFieldsAndTheTypes() {
        SetActivity set = openSettings();
        RecyclerView rows = set.findViewById(id("recycle_view"));
        check(rows, 1);
        type(rows, 2, "127.0.0.1");
        // An empty port does not stop the save: the IP, the remote path and the type-list tap are
        // all kept, and on reopening the port shows 21 again.
        type(rows, 3, "");
        type(rows, 6, "cards");
        ((ListView) set.findViewById(id("MyListView"))).performItemClick(null, 5, 5);
        pressBack(set);
        assertEquals(2, SharedPrefs.get(app, "upLoadType", 0));
        assertEquals("cards", SharedPrefs.get(app, "ftp_remotePath", ""));
        // Two rows: the passport selected by default plus the visa tapped at position 5.
        assertEquals(2, DocTypeDao.queryAll().size());
        RecyclerView shown = openSettings().findViewById(id("recycle_view"));
        assertEquals("21", ((EditText) row(shown, 3).itemView.findViewById(id("et_upload_value"))).getText().toString());
    }

    /** The app as another package of the family sees it, with this app's resources. */
    private Context packageContext(String packageName) {
        // Rebuilds the lookup from app first, so resource names still resolve in this app even
        // though the wrapper reports another package.
        ReflectionHelpers.setStaticField(ResourceLookup.class, "instance", null);
        ResourceLookup.getInstance(app);
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void freeIdCardPackageGetsItsCatalogue() {
        DocTypeRepository repository = new DocTypeRepository();
        // The free ID-card package gets a seven-entry catalogue under two name keys.
        repository.loadCardTypes(packageContext("com.rallarex.idcard.free"));
        assertEquals(7, repository.getCardTypes().size());
        assertEquals(List.of("last", string("passport_other_travel_card")), repository.getNameKeys());
    }

    @Test
    public void storedTypesAreRestoredByTypeAndSubType() {
        Context fullCatalogue = packageContext("com.rallarex.passportreader");
        // Each pair is a type and a subtype; restoring marks catalogue entries selected from these
        // pairs, and names come back in catalogue order.
        int[][] stored = {{1001, 2}, {2013, 3}, {2010, 7}, {3000, 0}};
        for (int[] typeAndSubType : stored) {
            DocType docType = new DocType();
            docType.setType(typeAndSubType[0]);
            docType.setSubType(typeAndSubType[1]);
            DocTypeDao.insert(docType);
        }
        DocTypeRepository repository = new DocTypeRepository();
        repository.loadCardTypes(fullCatalogue);
        List<String> selected = new ArrayList<>();
        for (DocType docType : repository.getCardTypes()) {
            if (docType.isSelected()) {
                selected.add(docType.getName());
            }
        }
        // Four stored pairs give three selected names, so the assertion fixes exactly which pairs
        // the full catalogue recognises.
        assertEquals(List.of(string("mrz"), string("NEW_HK_IDcard"), string("Mexico_INE_IFE_IDCardDE")), selected);
        // The full package has 14 name keys, against the free package's 2.
        assertEquals(14, repository.getNameKeys().size());
    }
}
