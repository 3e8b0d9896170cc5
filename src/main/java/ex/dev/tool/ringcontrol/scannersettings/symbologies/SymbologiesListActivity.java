/*
 * Reads the ring scanner's barcode symbology settings over Bluetooth, shows them in a list where
 * the user opens one item at a time to edit it, and writes changed items back to the device.
 * Start-up first enqueues a firmware-version call through mDispatcher. A non-empty reply starts
 * SymbologiesGetThread, which reads every symbology in a fixed order and, on the UI thread, passes
 * the list to the adapter and the application object and clones it into the baseline
 * mPrevSymbologies. Collapsing an item or pressing back writes it only when a field differs from
 * that baseline, while the adapter's send callback writes without that check. The adapter list,
 * the shared application list and the baseline are indexed by the same positions, and the baseline
 * is cloned again before each write.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.entity.SymValueEntity;
import ex.dev.tool.ringcontrol.entity.SymbologiesEntity;
import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.util.ArrayList;

/**
 * SymbologiesAdapter reports item taps, send requests and diff checks to this activity through the
 * listener interfaces it implements, so the adapter never talks to the device itself.
 */
public class SymbologiesListActivity extends BaseSettingActivity implements SymbologiesAdapter.OnSelectSymbologiesListener, SymbologiesAdapter.OnSendtoDeviceSymbologiesListener, RingInterface {
    /**
     * Tag passed to DebugUtil.Log by the diff code and the send thread.
     */
    private final String TAG = "SymbologiesListActivity";

    private RecyclerView mListviewSymbologies;
    private SymbologiesAdapter mSymbologiesAdapter;
    /**
     * Issues the per-symbology get and send commands. It is built in initView with this activity
     * and then used from both worker threads, so it must exist before the first read starts.
     */
    private SymbologiesCommand mSymbologiesCommand;
    /**
     * A value of -1 means no position is remembered. Otherwise it holds the position last passed
     * to onSelectSymbologies, which is collapsed and checked for changes when another item is
     * tapped or back is pressed.
     */
    private int lastSelectedPosition = -1;
    /**
     * Cleared by onBackPressed while an open item may still need writing. While it is false,
     * sendSymbologiesResult finishes the activity once the write reports back. sendSymbologiesData
     * sets it to true again when nothing differs, so the back path can finish at once.
     */
    private boolean isBackEnable = true;
    /**
     * Snapshot of the settings as last read or sent, indexed like the live list. isDiffSymbologies
     * compares each live item against the entry at the same position to decide whether a write is
     * needed. It stays null until the first cloneSymbologies call.
     */
    private ArrayList<SymbologiesItem> mPrevSymbologies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up the RecyclerView, and initView
        // starts the device read immediately.
        setContentView(R.layout.activity_symbologies_list);
        initView();
    }

    private void initView(){
        // The adapter gets the activity as its context, and the activity registers itself for both
        // callbacks before any data arrives, so the first taps already reach onSelectSymbologies
        // and onSendtoDeviceSymbologies.
        mListviewSymbologies = findViewById(R.id.symbol_listview);
        mSymbologiesAdapter = new SymbologiesAdapter(SymbologiesListActivity.this);
        mListviewSymbologies.setLayoutManager(new LinearLayoutManager(this));
        mListviewSymbologies.setAdapter(mSymbologiesAdapter);
        mSymbologiesAdapter.setOnSelectSymbologiesListener(this);
        mSymbologiesAdapter.setOnSendtoDeviceSymbologiesListener(this);
        // The command helper is created before readRingScannerSymbologies because the get thread
        // started from that chain calls it straight away.
        mSymbologiesCommand = new SymbologiesCommand(this);
        readRingScannerSymbologies();
    }

    /**
     * Collapses the item at position in the shared list and hands it to sendSymbologiesData, which
     * writes it only if it differs from the baseline. When the shared list is null, meaning no
     * sync has published one, nothing happens. The adapter is not refreshed here; callers redraw
     * it themselves afterwards.
     */
    private void setSymboligiesGoneAndSend(int position){
        ArrayList<SymbologiesItem> symbologiesItems = getRingApplication().getSymbologiesItems();
        if(symbologiesItems != null) {
            symbologiesItems.get(position).setSelected(false);
            sendSymbologiesData(position);
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first. The steps below then decide whether the result is set
        // now or only after a pending write answers.
        super.onBackPressed();

        // An open item may hold unsent edits. isBackEnable is cleared first, so that if a write
        // starts, sendSymbologiesResult finishes the activity. If nothing differs,
        // sendSymbologiesData sets the flag back to true and the result is set below in this same
        // call.
        if(lastSelectedPosition != -1){
            isBackEnable = false;
            setSymboligiesGoneAndSend(lastSelectedPosition);
            // Cleared so that a second back press does not collapse and check the same item again.
            lastSelectedPosition = -1;
        }

        // With a Bluetooth state other than 3, the failure dialog is posted and its button sets
        // the result. Setting isBackEnable back to true also means a send thread that reads it
        // afterwards neither raises its own dialog nor finishes through sendSymbologiesResult.
        if(getBluetoothState() != 3) {
            showBluetoothFailed();
            isBackEnable = true;
        }else{
            // Finishes only when no write is pending. Otherwise sendSymbologiesResult calls
            // setResult after the device answers.
            if(isBackEnable)
                setResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Puts the current Bluetooth state under the extra key device_state, reports RESULT_OK and
     * finishes. The failure dialog's button, onBackPressed and sendSymbologiesResult all end the
     * screen through this method.
     */
    private void setResult(){
        Intent intent = new Intent();
        // The state is read when the activity finishes, not when it opened, so the caller receives
        // the link state as it was at exit.
        intent.putExtra("device_state", getBluetoothState());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void readRingScannerSymbologies(){
        getRingScannersymbologies();
    }

    /**
     * Probes the scanner before the long read. A firmware-version call whose string reply is
     * non-empty counts as a live scanner; anything else ends in the failure dialog.
     */
    private void getRingScannersymbologies(){

        // Returns before anything is queued when the Bluetooth state is not 3. The dialog then
        // only lets the user go back with the current state.
        if(getBluetoothState() != 3) {
            showBluetoothFailed();
            return ;
        }

        // The progress dialog stays up until one of the two callbacks below hides it.
        showProgress("Scanner Checking...");
        // The success callback does not read settings itself. It starts SymbologiesGetThread, so
        // the 37 blocking get calls and their pauses run on a thread of their own.
        RingCall call = new RingCall(
                SymbologiesListActivity.this,
                GET_SCANNER_FW_VERSION,
                null,
                new RingCall.RingCallback() {
                    @Override
                    public void onResponseSuccess(RingCall call, Response response) {
                        // A null or empty version string is treated as no scanner, so the user
                        // sees the failure dialog and no read is attempted.
                        if(response.getStrResult() != null && !response.getStrResult().isEmpty()) {
                            SymbologiesGetThread thread = new SymbologiesGetThread();
                            thread.start();
                        }else{
                            showBluetoothFailed();
                        }
                        // Progress is hidden and the call released through mDispatcher.finished on
                        // both branches. The get thread shows its own sync progress separately.
                        hideProgress();
                        mDispatcher.finished(call);
                    }

                    @Override
                    public void onResponseFail(RingCall call, Response response) {
                        // On failure the call is likewise released before the progress is hidden
                        // and the dialog is posted.
                        mDispatcher.finished(call);
                        hideProgress();
                        showBluetoothFailed();
                    }
                }
        );
        // The call runs only after enqueue; the callbacks above fire later, from the dispatcher.
        mDispatcher.enqueue(call);
    }

    /**
     * Posts the base class's failure dialog to a Handler on the main looper with a 10 ms delay.
     * Because of this, the worker threads can call it as well as the UI thread. The dialog's
     * button calls setResult, which finishes with the current Bluetooth state.
     */
    private void showBluetoothFailed(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showBluetoothFailed(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult();
                    }
                });
            }
        }, 10L);
    }

    /**
     * Reads every symbology one after another on the calling thread and returns them in a fixed
     * order that becomes each item's list position. The read is all or nothing: the first null
     * from a get call makes the whole method return null, and SymbologiesGetThread turns that into
     * the failure dialog. Thread.sleep can throw InterruptedException, which the caller catches.
     */
    private ArrayList<SymbologiesItem> readDeviceRingScannerItem() throws Exception {
        ArrayList<SymbologiesItem> symbologiesItems = new ArrayList<>();

        {
            // Each block follows the same steps: read one symbology, stop on null, append the
            // item, then pause before the next command.
            SymValueEntity entity = mSymbologiesCommand.getCode39();
            if(entity == null)
                return null;
            // Entries with a range pass a SymbologiesSettings MIN and MAX pair as the last two
            // constructor arguments. Moving a block changes that item's position for the adapter,
            // the shared list and the baseline together.
            symbologiesItems.add(new SymbologiesItem(
                    "Code39",
                    entity,
                    SymbologiesIdentifier.CODE39,
                    SymbologiesSettings.CODE39_MIN,
                    SymbologiesSettings.CODE39_MAX
            ));
            // The 10 ms pause separates consecutive device commands. The 36 pauses in a full read
            // add at least 360 ms on top of the command time.
            Thread.sleep(10);
        }

        {
            // EAN8 has no range constants, so it uses the three-argument constructor. The same
            // applies to EAN13, DataBar OmniDir and Limited, UPC A, UPC E, TLC39, Trioptic, ISBT,
            // Digimarc and 2D Postal.
            SymValueEntity entity = mSymbologiesCommand.getEan8();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "EAN8",
                    entity,
                    SymbologiesIdentifier.EAN8
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getEan13();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "EAN13",
                    entity,
                    SymbologiesIdentifier.EAN13
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getGs1_128();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "GS1 128",
                    entity,
                    SymbologiesIdentifier.GS1_128,
                    SymbologiesSettings.GS1_128_MIN,
                    SymbologiesSettings.GS1_128_MAX
            ));
            Thread.sleep(10);
        }

        {
            // Read with getGs1_databar_14 but stored under GS1_DATABAR_OMNIDIR.
            // SymbologiesSendThread maps that identifier back to sendGs1_databar_14.
            SymValueEntity entity = mSymbologiesCommand.getGs1_databar_14();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "GS1 DataBar OmniDir",
                    entity,
                    SymbologiesIdentifier.GS1_DATABAR_OMNIDIR
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getGs1_databar_limited();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "GS1 DataBar Limited",
                    entity,
                    SymbologiesIdentifier.GS1_DATABAR_LIMITED
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getGs1_databar_expanded();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "GS1 DataBar Expanded",
                    entity,
                    SymbologiesIdentifier.GS1_DATABAR_EXPANDED,
                    SymbologiesSettings.GS1_DATABAR_EXPANDED_MIN,
                    SymbologiesSettings.GS1_DATABAR_EXPANDED_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getInterleaved2of5();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Interleaved 2 Of 5",
                    entity,
                    SymbologiesIdentifier.INTERLEAVED_2_OF_5,
                    SymbologiesSettings.INTERLEAVED_2_OF_5_MIN,
                    SymbologiesSettings.INTERLEAVED_2_OF_5_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getUpca();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "UPC A",
                    entity,
                    SymbologiesIdentifier.UPC_A
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getUpce();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "UPC E",
                    entity,
                    SymbologiesIdentifier.UPC_E
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getCode93();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Code93",
                    entity,
                    SymbologiesIdentifier.CODE93,
                    SymbologiesSettings.CODE93_MIN,
                    SymbologiesSettings.CODE93_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getAztec();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Aztec",
                    entity,
                    SymbologiesIdentifier.AZTEC,
                    SymbologiesSettings.AZTEC_MIN,
                    SymbologiesSettings.AZTEC_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getDataMatrix();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "DataMatrix",
                    entity,
                    SymbologiesIdentifier.DATAMATRIX,
                    SymbologiesSettings.DATAMATRIX_MIN,
                    SymbologiesSettings.DATAMATRIX_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getCodabar();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Codabar",
                    entity,
                    SymbologiesIdentifier.CODABAR,
                    SymbologiesSettings.CODABAR_MIN,
                    SymbologiesSettings.CODABAR_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getQrcode();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "QR Code",
                    entity,
                    SymbologiesIdentifier.QRCODE,
                    SymbologiesSettings.QRCODE_MIN,
                    SymbologiesSettings.QRCODE_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getCode11();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Code11",
                    entity,
                    SymbologiesIdentifier.CODE11,
                    SymbologiesSettings.CODE11_MIN,
                    SymbologiesSettings.CODE11_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getCode128();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Code128",
                    entity,
                    SymbologiesIdentifier.CODE128,
                    SymbologiesSettings.CODE128_MIN,
                    SymbologiesSettings.CODE128_MAX
            ));
            Thread.sleep(10);
        }
        {
            SymValueEntity entity = mSymbologiesCommand.getComposite();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Composite",
                    entity,
                    SymbologiesIdentifier.COMPOSITE,
                    SymbologiesSettings.COMPOSITE_MIN,
                    SymbologiesSettings.COMPOSITE_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getMaxicode();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Maxicode",
                    entity,
                    SymbologiesIdentifier.MAXICODE,
                    SymbologiesSettings.MAXICODE_MIN,
                    SymbologiesSettings.MAXICODE_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getMicroPdf417();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Micro PDF417",
                    entity,
                    SymbologiesIdentifier.MICRO_PDF417,
                    SymbologiesSettings.MICRO_PDF417_MIN,
                    SymbologiesSettings.MICRO_PDF417_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getPdf417();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "PDF417",
                    entity,
                    SymbologiesIdentifier.PDF417,
                    SymbologiesSettings.PDF417_MIN,
                    SymbologiesSettings.PDF417_MAX
            ));
            Thread.sleep(10);
        }

        {
            // The range constants are named STRAIGHT2OF5_IATA while the identifier is
            // STRAIGHT_2_OF_5_IATA, so both spellings must be matched when this entry is edited.
            SymValueEntity entity = mSymbologiesCommand.getStraight2Of5IATA();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Straight 2 Of 5 IATA",
                    entity,
                    SymbologiesIdentifier.STRAIGHT_2_OF_5_IATA,
                    SymbologiesSettings.STRAIGHT2OF5_IATA_MIN,
                    SymbologiesSettings.STRAIGHT2OF5_IATA_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getCodaBlockA();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "CodaBlock A",
                    entity,
                    SymbologiesIdentifier.CODABLOCK_A,
                    SymbologiesSettings.CODABLOCK_A_MIN,
                    SymbologiesSettings.CODABLOCK_A_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getCodaBlockF();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "CodaBlock F",
                    entity,
                    SymbologiesIdentifier.CODABLOCK_F,
                    SymbologiesSettings.CODABLOCK_F_MIN,
                    SymbologiesSettings.CODABLOCK_F_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getMsi();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "MSI",
                    entity,
                    SymbologiesIdentifier.MSI,
                    SymbologiesSettings.MSI_MIN,
                    SymbologiesSettings.MSI_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getTlc39();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "TLC39",
                    entity,
                    SymbologiesIdentifier.TLC39
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getTrioptic();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Trioptic",
                    entity,
                    SymbologiesIdentifier.TRIOPTIC
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getMatrix2Of5();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Matrix 2 Of 5",
                    entity,
                    SymbologiesIdentifier.MATRIX2OF5,
                    SymbologiesSettings.MATRIX2OF5_MIN,
                    SymbologiesSettings.MATRIX2OF5_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getTelepen();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Telepen",
                    entity,
                    SymbologiesIdentifier.TELEPEN,
                    SymbologiesSettings.TELEPEN_MIN,
                    SymbologiesSettings.TELEPEN_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getIsbt();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "ISBT",
                    entity,
                    SymbologiesIdentifier.ISBT
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getStraight2Of5_Industrial();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Straight 2 Of 5 Industrial",
                    entity,
                    SymbologiesIdentifier.STRAIGHT2OF5_INDUSTRIAL,
                    SymbologiesSettings.STRAIGHT2OF5_INDUSTRIAL_MIN,
                    SymbologiesSettings.STRAIGHT2OF5_INDUSTRIAL_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getHanxin();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "HanXin",
                    entity,
                    SymbologiesIdentifier.HANXIN,
                    SymbologiesSettings.HANXIN_MIN,
                    SymbologiesSettings.HANXIN_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getDotCode();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "DotCode",
                    entity,
                    SymbologiesIdentifier.DOTCODE,
                    SymbologiesSettings.DOTCODE_MIN,
                    SymbologiesSettings.DOTCODE_MAX
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getDigimarc();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Digimarc",
                    entity,
                    SymbologiesIdentifier.DIGIMARC
            ));
            Thread.sleep(10);
        }

        {
            SymValueEntity entity = mSymbologiesCommand.getChinaPost();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "China Post",
                    entity,
                    SymbologiesIdentifier.CHINA_POST,
                    SymbologiesSettings.CHINA_POST_MIN,
                    SymbologiesSettings.CHINA_POST_MAX
            ));
            Thread.sleep(10);
        }
        {
            SymValueEntity entity = mSymbologiesCommand.getKoreaPost();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "Korea Post",
                    entity,
                    SymbologiesIdentifier.KOREA_POST,
                    SymbologiesSettings.KOREA_POST_MIN,
                    SymbologiesSettings.KOREA_POST_MAX
            ));
            Thread.sleep(10);
        }

        {
            // This is the last entry, so no pause follows it because no further command is sent.
            SymValueEntity entity = mSymbologiesCommand.get2Dpostal();
            if(entity == null)
                return null;
            symbologiesItems.add(new SymbologiesItem(
                    "2D Postal",
                    entity,
                    SymbologiesIdentifier.TWO_D_POSTAL
            ));
        }
        // Reached only when all 37 reads returned non-null, so a successful read always yields 37
        // items in this order.
        return symbologiesItems;
    }

    /**
     * Called from SymbologiesGetThread, so the hand-off is posted with runOnUiThread. The adapter
     * and the application both receive the list passed in, and the baseline is cloned from it
     * last.
     */
    private void setRingScannerItemAdpater(ArrayList<SymbologiesItem> symbologiesItems){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mSymbologiesAdapter.setSymbologiesItems(symbologiesItems);
                getRingApplication().setSymbologiesItems(symbologiesItems);
                // The clone comes after the hand-off, so the baseline matches exactly what the
                // adapter was just given.
                cloneSymbologies(symbologiesItems);
            }
        });
    }

    /**
     * Builds the list from an already parsed SymbologiesEntity instead of querying the device, and
     * skips any symbology whose getter returns null. Positions then shift: with EAN8 absent, EAN13
     * lands at index 1 instead of 2, and the adapter, shared list and baseline all use the shifted
     * indexes. It updates the adapter directly, so it has to run on the UI thread.
     */
    private void setRingScannerItem(SymbologiesEntity entity){
        ArrayList<SymbologiesItem> symbologiesItems = new ArrayList<>();
        SymbologiesItem symbologiesItem;

        // Order and range arguments follow readDeviceRingScannerItem, so a full entity produces
        // the same positions as a device read.
        if(entity.getCode39() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Code39",
                    entity.getCode39(),
                    SymbologiesIdentifier.CODE39,
                    SymbologiesSettings.CODE39_MIN,
                    SymbologiesSettings.CODE39_MAX);
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getEan8() != null) {
            symbologiesItem = new SymbologiesItem(
                    "EAN8",
                    entity.getEan8(),
                    SymbologiesIdentifier.EAN8
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getEan13() != null) {
            symbologiesItem = new SymbologiesItem(
                    "EAN13",
                    entity.getEan13(),
                    SymbologiesIdentifier.EAN13
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getGs1_128() != null) {
            symbologiesItem = new SymbologiesItem(
                    "GS1 128",
                    entity.getGs1_128(),
                    SymbologiesIdentifier.GS1_128,
                    SymbologiesSettings.GS1_128_MIN,
                    SymbologiesSettings.GS1_128_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        // The entity exposes this field as getGs1_databar_omnidir, while the device read uses
        // getGs1_databar_14. Both paths file the value under GS1_DATABAR_OMNIDIR.
        if(entity.getGs1_databar_omnidir() != null) {
            symbologiesItem = new SymbologiesItem(
                    "GS1 DataBar OmniDir",
                    entity.getGs1_databar_omnidir(),
                    SymbologiesIdentifier.GS1_DATABAR_OMNIDIR
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getGs1_databar_limited() != null) {
            symbologiesItem = new SymbologiesItem(
                    "GS1 DataBar Limited",
                    entity.getGs1_databar_limited(),
                    SymbologiesIdentifier.GS1_DATABAR_LIMITED
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getGs1_databar_expanded() != null) {
            symbologiesItem = new SymbologiesItem(
                    "GS1 DataBar Expanded",
                    entity.getGs1_databar_expanded(),
                    SymbologiesIdentifier.GS1_DATABAR_EXPANDED,
                    SymbologiesSettings.GS1_DATABAR_EXPANDED_MIN,
                    SymbologiesSettings.GS1_DATABAR_EXPANDED_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getInterleaved2of5() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Interleaved 2 Of 5",
                    entity.getInterleaved2of5(),
                    SymbologiesIdentifier.INTERLEAVED_2_OF_5,
                    SymbologiesSettings.INTERLEAVED_2_OF_5_MIN,
                    SymbologiesSettings.INTERLEAVED_2_OF_5_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getUpc_a() != null) {
            symbologiesItem = new SymbologiesItem(
                    "UPC A",
                    entity.getUpc_a(),
                    SymbologiesIdentifier.UPC_A
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getUpc_e() != null) {
            symbologiesItem = new SymbologiesItem(
                    "UPC E",
                    entity.getUpc_e(),
                    SymbologiesIdentifier.UPC_E
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getCode93() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Code93",
                    entity.getCode93(),
                    SymbologiesIdentifier.CODE93,
                    SymbologiesSettings.CODE93_MIN,
                    SymbologiesSettings.CODE93_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getAztec() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Aztec",
                    entity.getAztec(),
                    SymbologiesIdentifier.AZTEC,
                    SymbologiesSettings.AZTEC_MIN,
                    SymbologiesSettings.AZTEC_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getDatamatrix() != null) {
            symbologiesItem = new SymbologiesItem(
                    "DataMatrix",
                    entity.getDatamatrix(),
                    SymbologiesIdentifier.DATAMATRIX,
                    SymbologiesSettings.DATAMATRIX_MIN,
                    SymbologiesSettings.DATAMATRIX_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getCodabar() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Codabar",
                    entity.getCodabar(),
                    SymbologiesIdentifier.CODABAR,
                    SymbologiesSettings.CODABAR_MIN,
                    SymbologiesSettings.CODABAR_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getQr() != null) {
            symbologiesItem = new SymbologiesItem(
                    "QR Code",
                    entity.getQr(),
                    SymbologiesIdentifier.QRCODE,
                    SymbologiesSettings.QRCODE_MIN,
                    SymbologiesSettings.QRCODE_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getCode11() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Code11",
                    entity.getCode11(),
                    SymbologiesIdentifier.CODE11,
                    SymbologiesSettings.CODE11_MIN,
                    SymbologiesSettings.CODE11_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getCode128() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Code128",
                    entity.getCode128(),
                    SymbologiesIdentifier.CODE128,
                    SymbologiesSettings.CODE128_MIN,
                    SymbologiesSettings.CODE128_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getComposite() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Composite",
                    entity.getComposite(),
                    SymbologiesIdentifier.COMPOSITE,
                    SymbologiesSettings.COMPOSITE_MIN,
                    SymbologiesSettings.COMPOSITE_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getMaxicode() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Maxicode",
                    entity.getMaxicode(),
                    SymbologiesIdentifier.MAXICODE,
                    SymbologiesSettings.MAXICODE_MIN,
                    SymbologiesSettings.MAXICODE_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getMicro_pdf417() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Micro PDF417",
                    entity.getMicro_pdf417(),
                    SymbologiesIdentifier.MICRO_PDF417,
                    SymbologiesSettings.MICRO_PDF417_MIN,
                    SymbologiesSettings.MICRO_PDF417_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getPdf417() != null) {
            symbologiesItem = new SymbologiesItem(
                    "PDF417",
                    entity.getPdf417(),
                    SymbologiesIdentifier.PDF417,
                    SymbologiesSettings.PDF417_MIN,
                    SymbologiesSettings.PDF417_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getStraight2of5_iata() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Straight 2 Of 5 IATA",
                    entity.getStraight2of5_iata(),
                    SymbologiesIdentifier.STRAIGHT_2_OF_5_IATA,
                    SymbologiesSettings.STRAIGHT2OF5_IATA_MIN,
                    SymbologiesSettings.STRAIGHT2OF5_IATA_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getCodablock_a() != null) {
            symbologiesItem = new SymbologiesItem(
                    "CodaBlock A",
                    entity.getCodablock_a(),
                    SymbologiesIdentifier.CODABLOCK_A,
                    SymbologiesSettings.CODABLOCK_A_MIN,
                    SymbologiesSettings.CODABLOCK_A_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getCodablock_f() != null) {
            symbologiesItem = new SymbologiesItem(
                    "CodaBlock F",
                    entity.getCodablock_f(),
                    SymbologiesIdentifier.CODABLOCK_F,
                    SymbologiesSettings.CODABLOCK_F_MIN,
                    SymbologiesSettings.CODABLOCK_F_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getMsi() != null) {
            symbologiesItem = new SymbologiesItem(
                    "MSI",
                    entity.getMsi(),
                    SymbologiesIdentifier.MSI,
                    SymbologiesSettings.MSI_MIN,
                    SymbologiesSettings.MSI_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getTlc39() != null) {
            symbologiesItem = new SymbologiesItem(
                    "TLC39",
                    entity.getTlc39(),
                    SymbologiesIdentifier.TLC39
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getTrioptic() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Trioptic",
                    entity.getTrioptic(),
                    SymbologiesIdentifier.TRIOPTIC
            );
            symbologiesItems.add(symbologiesItem);
        }

        // The display name here differs from the one used in readDeviceRingScannerItem, and the
        // same holds for 2D POSTAL below. The label shown therefore depends on which path built
        // the list.
        if(entity.getMatrix2of5() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Maxtrix 2 Of 5",
                    entity.getMatrix2of5(),
                    SymbologiesIdentifier.MATRIX2OF5,
                    SymbologiesSettings.MATRIX2OF5_MIN,
                    SymbologiesSettings.MATRIX2OF5_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getTelepen() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Telepen",
                    entity.getTelepen(),
                    SymbologiesIdentifier.TELEPEN,
                    SymbologiesSettings.TELEPEN_MIN,
                    SymbologiesSettings.TELEPEN_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getIsbt() != null) {
            symbologiesItem = new SymbologiesItem(
                    "ISBT",
                    entity.getIsbt(),
                    SymbologiesIdentifier.ISBT
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getStraight2of5_industrial() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Straight 2 Of 5 Industrial",
                    entity.getStraight2of5_industrial(),
                    SymbologiesIdentifier.STRAIGHT2OF5_INDUSTRIAL,
                    SymbologiesSettings.STRAIGHT2OF5_INDUSTRIAL_MIN,
                    SymbologiesSettings.STRAIGHT2OF5_INDUSTRIAL_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getHanxin() != null) {
            symbologiesItem = new SymbologiesItem(
                    "HanXin",
                    entity.getHanxin(),
                    SymbologiesIdentifier.HANXIN,
                    SymbologiesSettings.HANXIN_MIN,
                    SymbologiesSettings.HANXIN_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getDotcode() != null) {
            symbologiesItem = new SymbologiesItem(
                    "DotCode",
                    entity.getDotcode(),
                    SymbologiesIdentifier.DOTCODE,
                    SymbologiesSettings.DOTCODE_MIN,
                    SymbologiesSettings.DOTCODE_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getDigimarc() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Digimarc",
                    entity.getDigimarc(),
                    SymbologiesIdentifier.DIGIMARC
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getChina_post() != null) {
            symbologiesItem = new SymbologiesItem(
                    "China Post",
                    entity.getChina_post(),
                    SymbologiesIdentifier.CHINA_POST,
                    SymbologiesSettings.CHINA_POST_MIN,
                    SymbologiesSettings.CHINA_POST_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }

        if(entity.getKorea_post() != null) {
            symbologiesItem = new SymbologiesItem(
                    "Korea Post",
                    entity.getKorea_post(),
                    SymbologiesIdentifier.KOREA_POST,
                    SymbologiesSettings.KOREA_POST_MIN,
                    SymbologiesSettings.KOREA_POST_MAX
            );
            symbologiesItems.add(symbologiesItem);
        }
        if(entity.getTwo_d_postal() != null) {
            symbologiesItem = new SymbologiesItem(
                    "2D POSTAL",
                    entity.getTwo_d_postal(),
                    SymbologiesIdentifier.TWO_D_POSTAL
            );
            symbologiesItems.add(symbologiesItem);
        }

        // The same three hand-offs as setRingScannerItemAdpater, in the same order, but without
        // posting to the UI thread.
        mSymbologiesAdapter.setSymbologiesItems(symbologiesItems);
        getRingApplication().setSymbologiesItems(symbologiesItems);
        cloneSymbologies(symbologiesItems);
    }

    /**
     * Replaces the baseline with a clone of each item, in the same order, so baseline positions
     * line up with the live list. The old snapshot is emptied before the field points at the new
     * one. isDiffSymbologies indexes into this list, so a sync or a send must have called this
     * method before any diff runs.
     */
    private void cloneSymbologies(ArrayList<SymbologiesItem> items){
        if(mPrevSymbologies != null)
            mPrevSymbologies.clear();
        mPrevSymbologies = new ArrayList<>(items.size());

        for(SymbologiesItem item : items){
            mPrevSymbologies.add((SymbologiesItem) item.clone());
        }
    }


    @Override
    public void onSelectSymbologies(int position) {
        // Tapping a different item first collapses the previously remembered one and writes it if
        // its settings changed. Tapping the same item skips this and falls through to the toggle
        // below.
        if(lastSelectedPosition != -1 && lastSelectedPosition != position){
            setSymboligiesGoneAndSend(lastSelectedPosition);
        }

        ArrayList<SymbologiesItem> symbologiesItems = getRingApplication().getSymbologiesItems();
        // The single | evaluates both operands, so the Bluetooth state is read even when the list
        // is null. Either condition aborts with the dialog, after the previous item has already
        // been collapsed above.
        if(symbologiesItems == null | getBluetoothState() != 3){
            showBluetoothFailed();
            return ;
        }

        // A tap on an open item collapses it and sends any change; otherwise the item opens.
        // Example: tapping 3 opens 3. Tapping 5 then collapses 3, sends it if it changed, and
        // opens 5. Tapping 5 again collapses 5 and sends it if it changed.
        if(symbologiesItems.get(position).isSelected()) {
            setSymboligiesGoneAndSend(position);
        }else {
            symbologiesItems.get(position).setSelected(true);
        }
        // The shared list is handed to the adapter again so it redraws the new open and closed
        // states.
        mSymbologiesAdapter.setSymbologiesItems(symbologiesItems);
        // Recorded even when the item was just collapsed. A later tap elsewhere or a back press
        // collapses it again and re-runs the diff, which sends nothing because the baseline
        // already matches after a send or an unchanged check.
        lastSelectedPosition = position;

        hideKeyboard();
    }

    @Override
    public void onSendtoDeviceSymbologies(int position) {

        // Writes the item at position without comparing it to the baseline. This method is also
        // where the diff path from sendSymbologiesData ends up when something changed.
        if(getRingApplication().getSymbologiesItems() == null | getBluetoothState() != 3){
            showBluetoothFailed();
            return ;
        }

        SymbologiesSendThread thread = new SymbologiesSendThread();
        // The thread keeps the live shared item, so it writes whatever values that item holds when
        // run reads it.
        thread.setSymbologiesItem(getRingApplication().getSymbologiesItems().get(position));

        // The baseline is cloned before the write starts, so later diffs compare against the
        // values being sent, whatever result the device returns.
        cloneSymbologies(getRingApplication().getSymbologiesItems());

        // A thread built two lines above is always in state NEW here, so the check passes and the
        // thread starts.
        if(thread.getState() == Thread.State.NEW)
            thread.start();
    }

    @Override
    public void onCheckDiffSymbologies(int position) {
        // Adapter-driven check. When the item differs from the baseline, it is collapsed, written
        // and the list redrawn. When it matches, nothing changes and the item keeps its open
        // state.
        if(isDiffSymbologies(position)) {
            setSymboligiesGoneAndSend(position);
            ArrayList<SymbologiesItem> symbologiesItems = getRingApplication().getSymbologiesItems();

            mSymbologiesAdapter.setSymbologiesItems(symbologiesItems);
        }
    }

    private void sendSymbologiesData(int position) {

        // With no difference there is nothing to wait for, so isBackEnable is set and a pending
        // back press may set the result at once.
        if(isDiffSymbologies(position)){
            onSendtoDeviceSymbologies(position);
        }else{
            isBackEnable = true;
        }
    }

    // Compares the current settings of the item with the copy taken at the last sync or send.
    private boolean isDiffSymbologies(int position){

        // No shared list means no sync has published one. The dialog is posted and false is
        // returned, so no write is attempted.
        if( getRingApplication().getSymbologiesItems() == null ) {
            showBluetoothFailed();
            return false;
        }

        // Both lists are read at the same position, which relies on the baseline having been
        // cloned from the current list in the same order.
        SymbologiesItem item = getRingApplication().getSymbologiesItems().get(position);
        SymbologiesItem prevItem = mPrevSymbologies.get(position);
        SymbologiesIdentifier identifier = item.getSymbologiesIdentifier();
        // The identifier lists which kinds of setting belong to this symbology. Only the first
        // getItem_count() entries of that array are checked, and the loop returns true at the
        // first field that differs.
        SymbologiesIdentifier.IdentifierType[] identifierTypes = identifier.getIdentifiers();

        for(int i = 0 ; i < identifier.getItem_count(); ++ i){
            switch(identifierTypes[i]) {
                case UPC_E1_ENABLE:
                    // Each case logs the live and snapshot values before comparing the one field
                    // of SymValueEntity that belongs to that setting kind.
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" UPC_E1_ENABLE cur : " + item.getSymValueEntity().getUpc_e1_enable() +", prev : " + prevItem.getSymValueEntity().getUpc_e1_enable());
                    if(item.getSymValueEntity().getUpc_e1_enable() != prevItem.getSymValueEntity().getUpc_e1_enable())
                        return true;
                    break;
                case ENABLE:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" ENABLE cur : " + item.getSymValueEntity().getEnable() +", prev : " + prevItem.getSymValueEntity().getEnable());
                    if(item.getSymValueEntity().getEnable() != prevItem.getSymValueEntity().getEnable())
                        return true;
                    break;
                case ID:
                    // Only the first character of each ID string is compared, so the IDs must be
                    // non-empty because charAt(0) throws on an empty string. Their int values
                    // appear in the log to make non-printing characters visible.
                    char curAscii = item.getSymValueEntity().getId().charAt(0);
                    char prevAscii = prevItem.getSymValueEntity().getId().charAt(0);
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" ID cur : " + item.getSymValueEntity().getId() + ", cur ascii:" + (int) curAscii +", prev : " + prevItem.getSymValueEntity().getId() + ", prev ascii :"+(int) prevAscii);
                    if(curAscii != prevAscii)
                        return true;
                    break;
                case MIN_MAX:
                    // Min and max are compared in turn, and a change to either one is enough. For
                    // example, a range moved from 4 to 20 to 4 to 30 passes the min test and
                    // returns true at the max test.
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" min cur : " + item.getSymValueEntity().getMin() +", prev : " + prevItem.getSymValueEntity().getMin());
                    if(item.getSymValueEntity().getMin() != prevItem.getSymValueEntity().getMin())
                        return true;
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" max cur : " + item.getSymValueEntity().getMax() +", prev : " + prevItem.getSymValueEntity().getMax());
                    if(item.getSymValueEntity().getMax() != prevItem.getSymValueEntity().getMax())
                        return true;
                    break;
                case REDUNDANCY:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" REDUNDANCY cur : " + item.getSymValueEntity().getRedundancy() +", prev : " + prevItem.getSymValueEntity().getRedundancy());
                    if(item.getSymValueEntity().getRedundancy() != prevItem.getSymValueEntity().getRedundancy())
                        return true;
                    break;
                case SEND_CHECK_CHAR_RADIO:
                case SEND_CHECK_CHAR_SPINNER:
                case SEND_CHECK_CHAR:
                    // All three check-character kinds read the same send_check_char field, so the
                    // comparison is the same whichever widget the symbology uses.
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" "+identifierTypes[i]+" cur : " + item.getSymValueEntity().getSend_check_char() +", prev : " + prevItem.getSymValueEntity().getSend_check_char());
                    if(item.getSymValueEntity().getSend_check_char() != prevItem.getSymValueEntity().getSend_check_char())
                        return true;
                    break;
                case SEND_START_STOP_CHAR:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" SEND_START_STOP_CHAR cur : " + item.getSymValueEntity().getSend_start_stop_char() +", prev : " + prevItem.getSymValueEntity().getSend_start_stop_char());
                    if(item.getSymValueEntity().getSend_start_stop_char() != prevItem.getSymValueEntity().getSend_start_stop_char())
                        return true;
                    break;
                case FULL_ASCII:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" FULL_ASCII cur : " + item.getSymValueEntity().getFull_ascii() +", prev : " + prevItem.getSymValueEntity().getFull_ascii());
                    if(item.getSymValueEntity().getFull_ascii() != prevItem.getSymValueEntity().getFull_ascii())
                        return true;
                    break;
                case APPEND:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" APPEND cur : " + item.getSymValueEntity().getAppend() +", prev : " + prevItem.getSymValueEntity().getAppend());
                    if(item.getSymValueEntity().getAppend() != prevItem.getSymValueEntity().getAppend())
                        return true;
                    break;
                case CODE32:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" CODE32 cur : " + item.getSymValueEntity().getCode32() +", prev : " + prevItem.getSymValueEntity().getCode32());
                    if(item.getSymValueEntity().getCode32() != prevItem.getSymValueEntity().getCode32())
                        return true;
                    break;
                case ADDENDA_REQUIRED:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" ADDENDA_REQUIRED cur : " + item.getSymValueEntity().getAddenda_required() +", prev : " + prevItem.getSymValueEntity().getAddenda_required());
                    if(item.getSymValueEntity().getAddenda_required() != prevItem.getSymValueEntity().getAddenda_required())
                        return true;
                    break;
                case SEND_ADDENDA_SEPARATOR:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" SEND_ADDENDA_SEPARATOR cur : " + item.getSymValueEntity().getSend_addenda_separator() +", prev : " + prevItem.getSymValueEntity().getSend_addenda_separator());
                    if(item.getSymValueEntity().getSend_addenda_separator() != prevItem.getSymValueEntity().getSend_addenda_separator())
                        return true;
                    break;
                case TWO_DIGIT_ADDENDA:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" TWO_DIGIT_ADDENDA cur : " + item.getSymValueEntity().getTwo_digit_addenda() +", prev : " + prevItem.getSymValueEntity().getTwo_digit_addenda());
                    if(item.getSymValueEntity().getTwo_digit_addenda() != prevItem.getSymValueEntity().getTwo_digit_addenda())
                        return true;
                    break;
                case FIVE_DIGIT_ADDENDA:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" FIVE_DIGIT_ADDENDA cur : " + item.getSymValueEntity().getFive_digit_addenda() +", prev : " + prevItem.getSymValueEntity().getFive_digit_addenda());
                    if(item.getSymValueEntity().getFive_digit_addenda() != prevItem.getSymValueEntity().getFive_digit_addenda())
                        return true;
                    break;
                case ISBN_TRANSLATE:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" ISBN_TRANSLATE cur : " + item.getSymValueEntity().getIsbn_translate() +", prev : " + prevItem.getSymValueEntity().getIsbn_translate());
                    if(item.getSymValueEntity().getIsbn_translate() != prevItem.getSymValueEntity().getIsbn_translate())
                        return true;
                    break;
                case SEND_SYSTEM_CHAR:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" SEND_SYSTEM_CHAR cur : " + item.getSymValueEntity().getSend_system_char() +", prev : " + prevItem.getSymValueEntity().getSend_system_char());
                    if(item.getSymValueEntity().getSend_system_char() != prevItem.getSymValueEntity().getSend_system_char())
                        return true;
                    break;
                case CONVERT_TO_EAN13:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" CONVERT_TO_EAN13 cur : " + item.getSymValueEntity().getConvert_to_ean13() +", prev : " + prevItem.getSymValueEntity().getConvert_to_ean13());
                    if(item.getSymValueEntity().getConvert_to_ean13() != prevItem.getSymValueEntity().getConvert_to_ean13())
                        return true;
                    break;
                case EXPAND:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" EXPAND cur : " + item.getSymValueEntity().getExpand() +", prev : " + prevItem.getSymValueEntity().getExpand());
                    if(item.getSymValueEntity().getExpand() != prevItem.getSymValueEntity().getExpand())
                        return true;
                    break;
                case LEADING_ZERO:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" LEADING_ZERO cur : " + item.getSymValueEntity().getLeading_zero() +", prev : " + prevItem.getSymValueEntity().getLeading_zero());
                    if(item.getSymValueEntity().getLeading_zero() != prevItem.getSymValueEntity().getLeading_zero())
                        return true;
                    break;
                case CONCATENATIION:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" CONCATENATIION cur : " + item.getSymValueEntity().getConcatenation() +", prev : " + prevItem.getSymValueEntity().getConcatenation());
                    if(item.getSymValueEntity().getConcatenation() != prevItem.getSymValueEntity().getConcatenation())
                        return true;
                    break;
                case CHECK_CHAR_REQUIRED_RADIO:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" CHECK_CHAR_REQUIRED cur : " + item.getSymValueEntity().getCheck_char_required() +", prev : " + prevItem.getSymValueEntity().getCheck_char_required());
                    if(item.getSymValueEntity().getCheck_char_required() != prevItem.getSymValueEntity().getCheck_char_required())
                        return true;
                    break;
                case UPC_EAN:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" UPC_EAN cur : " + item.getSymValueEntity().getUpc_ean() +", prev : " + prevItem.getSymValueEntity().getUpc_ean());
                    if(item.getSymValueEntity().getUpc_ean() != prevItem.getSymValueEntity().getUpc_ean())
                        return true;
                    break;
                case OUTPUT_RADIO:
                    // OUTPUT_RADIO compares the Telepen output field, whatever symbology the
                    // identifier belongs to.
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" OUTPUT cur : " + item.getSymValueEntity().getTelepen_output() +", prev : " + prevItem.getSymValueEntity().getTelepen_output());
                    if(item.getSymValueEntity().getTelepen_output() != prevItem.getSymValueEntity().getTelepen_output())
                        return true;
                    break;

                case GS1_DATABAR_OUTPUT:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" GS1_DATABAR_OUTPUT cur : " + item.getSymValueEntity().getGs1_databar_output() +", prev : " + prevItem.getSymValueEntity().getGs1_databar_output());
                    if(item.getSymValueEntity().getGs1_databar_output() != prevItem.getSymValueEntity().getGs1_databar_output())
                        return true;
                    break;
                case TWO_D_POSTAL_CODE:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" TWO_D_POSTAL_CODE cur : " + item.getSymValueEntity().getTwo_d_postal_code() +", prev : " + prevItem.getSymValueEntity().getTwo_d_postal_code());
                    if(item.getSymValueEntity().getTwo_d_postal_code() != prevItem.getSymValueEntity().getTwo_d_postal_code())
                        return true;
                    break;
                case SEND_PLANET_CODE_CHECK_CHAR:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" SEND_PLANET_CODE_CHECK_CHAR cur : " + item.getSymValueEntity().getSend_planet_code_check_char() +", prev : " + prevItem.getSymValueEntity().getSend_planet_code_check_char());
                    if(item.getSymValueEntity().getSend_planet_code_check_char() != prevItem.getSymValueEntity().getSend_planet_code_check_char())
                        return true;
                    break;
                case SEND_POSTNET_CHECK_CHAR:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" SEND_POSTNET_CHECK_CHAR cur : " + item.getSymValueEntity().getSend_postnet_check_char() +", prev : " + prevItem.getSymValueEntity().getSend_postnet_check_char());
                    if(item.getSymValueEntity().getSend_postnet_check_char() != prevItem.getSymValueEntity().getSend_postnet_check_char())
                        return true;
                    break;
                case AUSTRALIAN_POST_INTERPERTATION:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" AUSTRALIAN_POST_INTERPERTATION cur : " + item.getSymValueEntity().getAustralian_post_interpretation() +", prev : " + prevItem.getSymValueEntity().getAustralian_post_interpretation());
                    if(item.getSymValueEntity().getAustralian_post_interpretation() != prevItem.getSymValueEntity().getAustralian_post_interpretation())
                        return true;
                    break;
                case INTER_CHAR_GAPS:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" INTER_CHAR_GAPS cur : " + item.getSymValueEntity().getInter_char_gaps() +", prev : " + prevItem.getSymValueEntity().getInter_char_gaps());
                    if(item.getSymValueEntity().getInter_char_gaps() != prevItem.getSymValueEntity().getInter_char_gaps())
                        return true;
                    break;
                case LOW_CONTRAST_RADIO:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" LOW_CONTRAST_RADIO cur : " + item.getSymValueEntity().getLow_contrast() +", prev : " + prevItem.getSymValueEntity().getLow_contrast());
                    if(item.getSymValueEntity().getLow_contrast() != prevItem.getSymValueEntity().getLow_contrast())
                        return true;
                    break;
                case MESSAGE_FORMAT_RADIO:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" MESSAGE_FORMAT_RADIO cur : " + item.getSymValueEntity().getMessage_format() +", prev : " + prevItem.getSymValueEntity().getMessage_format());
                    if(item.getSymValueEntity().getMessage_format() != prevItem.getSymValueEntity().getMessage_format())
                        return true;
                    break;
                case MACRO_PDF417:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" MACRO_PDF417 cur : " + item.getSymValueEntity().getMacro_pdf417() +", prev : " + prevItem.getSymValueEntity().getMacro_pdf417());
                    if(item.getSymValueEntity().getMacro_pdf417() != prevItem.getSymValueEntity().getMacro_pdf417())
                        return true;
                    break;
                case NO_QUIET:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" NO_QUIET cur : " + item.getSymValueEntity().getNo_quiet() +", prev : " + prevItem.getSymValueEntity().getNo_quiet());
                    if(item.getSymValueEntity().getNo_quiet() != prevItem.getSymValueEntity().getNo_quiet())
                        return true;
                    break;
                case POOR_QUAL:
                    DebugUtil.Log(TAG, "isDiffSymbologies "+identifier+" POOR_QUAL cur : " + item.getSymValueEntity().getPoor_qual() +", prev : " + prevItem.getSymValueEntity().getPoor_qual());
                    if(item.getSymValueEntity().getPoor_qual() != prevItem.getSymValueEntity().getPoor_qual())
                        return true;
                    break;
                // A setting kind without a case here never counts as a change. Adding a new kind
                // therefore needs a case here, or edits to it are not written when an item is
                // collapsed.
                default:
                    break;
            }
        }
        // None of the listed settings differ, so sendSymbologiesData marks the back path as free
        // to finish.
        return false;
    }

    private void sendSymbologiesResult(SymbologiesIdentifier identifier, int result){
        String status = "Success";

        // A result of 0 is reported as Success. Any other value, including the -1
        // SymbologiesSendThread starts with, is reported as Failed.
        if(result != 0)
            status = "Failed";

        // Shown after every completed write, whether it succeeded or failed, with the identifier's
        // name in front of the status.
        showToast(identifier+" : "+status, true);

        // If isBackEnable is false, onBackPressed is waiting for this write, so the activity now
        // finishes with the current Bluetooth state.
        if(!isBackEnable){
            setResult();
        }
    }

    /**
     * Runs the full device read on its own thread and publishes the result through
     * setRingScannerItemAdpater. Starting it more than once is possible only through new
     * instances, one per firmware reply.
     */
    private class SymbologiesGetThread extends Thread {

       public void run(){
           // The Bluetooth state is checked again before the long read; a state other than 3 ends
           // in the failure dialog with no progress shown.
           if(getBluetoothState() != 3) {
               showBluetoothFailed();
               return ;
           }

           showProgress(" Symbologies Sync ...", false);

           ArrayList<SymbologiesItem> items = null;
           // Any exception, including an interrupted sleep, is printed and leaves items null. That
           // takes the same failure path as a null get result.
           try {
               items = readDeviceRingScannerItem();
           } catch (Exception e) {
               e.printStackTrace();
           }

           if(items == null) {
               hideProgress();
               showBluetoothFailed();
               return ;
           }

           // Progress is hidden after the UI update has been posted, not after it has run.
           setRingScannerItemAdpater(items);
           hideProgress();
       }
    }

    /**
     * Writes one symbology to the device off the main thread. setSymbologiesItem must be
     * called before start().
     */
    private class SymbologiesSendThread extends Thread{
        /**
         * Cached from the item in setSymbologiesItem; it selects which send command run calls.
         */
        private SymbologiesIdentifier symbologiesIdentifier;
        private SymbologiesItem symbologiesItem;

        public SymbologiesSendThread(){}

        /**
         * Must be called before start, because run dereferences both fields.
         */
        public void setSymbologiesItem(SymbologiesItem item){
            this.symbologiesItem = item;
            this.symbologiesIdentifier = item.getSymbologiesIdentifier();
        }

        @Override
        public void run() {
            // Without a state of 3 nothing is sent and no result toast appears. The failure dialog
            // is posted only while onBackPressed is waiting, so its button can still finish the
            // screen.
            if(getBluetoothState() != 3) {
                if(!isBackEnable)
                    showBluetoothFailed();
                return ;
            }

            showProgress(symbologiesItem.getSymbolName()+" Symbologies Sending...", false);

            // Stays -1 if no case matches the identifier, and sendSymbologiesResult reports that
            // as Failed.
            int result = -1;
            SymValueEntity entity = symbologiesItem.getSymValueEntity();
            DebugUtil.Log(TAG,"SymbologiesSendThread : " + symbologiesIdentifier);
            // Each identifier maps to one send method of SymbologiesCommand. A new symbology needs
            // a case here as well as in the read, the entity builder and the diff code.
            switch (symbologiesIdentifier){
                case CODE39:
                    result = mSymbologiesCommand.sendCode39(entity);
                    break;
                case EAN8:
                    result = mSymbologiesCommand.sendEan8(entity);
                    break;
                case EAN13:
                    result = mSymbologiesCommand.sendEan13(entity);
                    break;
                case GS1_128:
                    result = mSymbologiesCommand.sendGs1_128(entity);
                    break;
                case GS1_DATABAR_OMNIDIR:
                    // OMNIDIR is written with the databar_14 command, the same name used for its
                    // read.
                    result = mSymbologiesCommand.sendGs1_databar_14(entity);
                    break;
                case GS1_DATABAR_LIMITED:
                    result = mSymbologiesCommand.sendGs1_databar_limited(entity);
                    break;
                case GS1_DATABAR_EXPANDED:
                    result = mSymbologiesCommand.sendGs1_databar_expanded(entity);
                    break;
                case INTERLEAVED_2_OF_5:
                    result = mSymbologiesCommand.sendInterleaved2of5(entity);
                    break;
                case UPC_A:
                    result = mSymbologiesCommand.sendUpc_a(entity);
                    break;
                case UPC_E:
                    result = mSymbologiesCommand.sendUpc_e(entity);
                    break;
                case CODE93:
                    result = mSymbologiesCommand.sendCode93(entity);
                    break;
                case AZTEC:
                    result = mSymbologiesCommand.sendAztec(entity);
                    break;
                case DATAMATRIX:
                    result = mSymbologiesCommand.sendDatamatrix(entity);
                    break;
                case CODABAR:
                    result = mSymbologiesCommand.sendCodabar(entity);
                    break;
                case QRCODE:
                    result = mSymbologiesCommand.sendQrcode(entity);
                    break;
                case CODE11:
                    result = mSymbologiesCommand.sendCode11(entity);
                    break;
                case CODE128:
                    result = mSymbologiesCommand.sendCode128(entity);
                    break;
                case COMPOSITE:
                    result = mSymbologiesCommand.sendComposite(entity);
                    break;
                case MAXICODE:
                    result = mSymbologiesCommand.sendMaxicode(entity);
                    break;
                case MICRO_PDF417:
                    result = mSymbologiesCommand.sendMicro_pdf417(entity);
                    break;
                case PDF417:
                    result = mSymbologiesCommand.sendPdf417(entity);
                    break;
                case STRAIGHT_2_OF_5_IATA:
                    result = mSymbologiesCommand.sendStraight2of5_iata(entity);
                    break;
                case CODABLOCK_A:
                    result = mSymbologiesCommand.sendCodablock_a(entity);
                    break;
                case CODABLOCK_F:
                    result = mSymbologiesCommand.sendCodablock_f(entity);
                    break;
                case MSI:
                    result = mSymbologiesCommand.sendMsi(entity);
                    break;
                case TLC39:
                    result = mSymbologiesCommand.sendTlc39(entity);
                    break;
                case TRIOPTIC:
                    result = mSymbologiesCommand.sendTrioptic(entity);
                    break;
                case MATRIX2OF5:
                    result = mSymbologiesCommand.sendMatrix2of5(entity);
                    break;
                case TELEPEN:
                    result = mSymbologiesCommand.sendTelepen(entity);
                    break;
                case ISBT:
                    result = mSymbologiesCommand.sendIsbt(entity);
                    break;
                case STRAIGHT2OF5_INDUSTRIAL:
                    result = mSymbologiesCommand.sendStraight2of5_industrial(entity);
                    break;
                case COUPON_CODE:
                    result = mSymbologiesCommand.sendCoupon_code(entity);
                    break;
                case HANXIN:
                    result = mSymbologiesCommand.sendHanxin(entity);
                    break;
                case DOTCODE:
                    result = mSymbologiesCommand.sendDotcode(entity);
                    break;
                case DIGIMARC:
                    result = mSymbologiesCommand.sendDigimarc(entity);
                    break;
                case CHINA_POST:
                    result = mSymbologiesCommand.sendChina_post(entity);
                    break;
                case KOREA_POST:
                    result = mSymbologiesCommand.sendKorea_post(entity);
                    break;
                case TWO_D_POSTAL:
                    result = mSymbologiesCommand.sendTwo_d_postal(entity);
                    break;
            }
            // Progress is hidden before the result toast and before any finish that
            // sendSymbologiesResult triggers.
            hideProgress();

            sendSymbologiesResult(symbologiesIdentifier, result);
        }
    }

}
