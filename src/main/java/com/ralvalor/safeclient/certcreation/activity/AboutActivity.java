/*
 * Builds the settings screen, which has two modes chosen by whether the asset "certDataBase.db"
 * ships with the app. Without the asset, a configuration panel is shown: seven spinners write
 * their selected positions into int fields, and the export button reads two "host:port" text
 * fields, checks them, saves one ServerSettingConfig row with all these values, exports the
 * database to external storage and closes the screen. With the asset, only the about panel is
 * shown. In both modes the installed app version is written into a label.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.databases.DatabaseManager;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;
import com.ralvalor.safeclient.certcreation.util.Util;

@Route(path = ActivityPath.ACTIVITY_SETTING,name = ActivityPath.NAME_SETTING)
public class AboutActivity extends BaseActivity {
	private Context context;
	private TextView version;
	private LinearLayout update;
	private LinearLayout config;
	private RelativeLayout about;
	private EditText mServerIP;
	private EditText mNFCServerIP;
	private Spinner liveCompany;
	private Spinner ocrCompany;
	private Spinner nfcCompany;
	private Spinner certContentUpdate;
	private Spinner certAlgSpi;
	private Spinner citySpi;
	private Spinner certNumSpi;
	/**
	 * Spinner selections kept as zero-based positions; certNum alone is stored as position plus
	 * one. The export handler reads whatever values were last reported.
	 */
	private int liveCompanyID=0;
	private int OCRCompanyID=0;
	private int NFCCompanyID=0;
	private int isSupportCertContentUpdate = 0;
	private int certNum = 2;
	private int certAlg=0;
	private int cityName=0;
	private Button mExportBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = this;
		config = findViewById(R.id.config);
		about = findViewById(R.id.about);
		liveCompany = findViewById(R.id.liveCompany);
		liveCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				liveCompanyID=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ocrCompany = findViewById(R.id.ocrCompany);
		ocrCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				OCRCompanyID=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		nfcCompany = findViewById(R.id.NFCCompany);
		nfcCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NFCCompanyID=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		certContentUpdate = findViewById(R.id.certUpdate);
		certContentUpdate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				isSupportCertContentUpdate=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		certAlgSpi = findViewById(R.id.certAlg_spi);
		certAlgSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				certAlg=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpi = findViewById(R.id.city_spi);
		citySpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				cityName=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		certNumSpi = findViewById(R.id.certNum_choose);
		certNumSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 gives 1 and position 1 gives 2, so the starting value of 2 matches
				// the second entry.
				certNum=position+1;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The server fields and export button are bound only in this branch, so mServerIP,
		// mNFCServerIP and mExportBtn stay null when the asset exists.
		if(!Util.assetFileIsExist(this,"certDataBase.db")){
			// Without the asset the configuration panel is shown and the about panel hidden; with
			// the asset the visibility is the other way round.
			config.setVisibility(View.VISIBLE);
			about.setVisibility(View.GONE);
			mServerIP = findViewById(R.id.server_ip);
			mNFCServerIP = findViewById(R.id.nfcIP);
			mExportBtn = findViewById(R.id.export_setting);
			mExportBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ServerSettingConfig config = new ServerSettingConfig();
					String serverIpStr = mServerIP.getText().toString();
					String[] serverIpAPort = serverIpStr.split(":");
					String nfcServerIpStr = mNFCServerIP.getText().toString();
					// Stays null when the NFC field is empty, which makes the NFC address
					// optional; a non-empty value must still include a port.
					String[] nfcServerIpAPort = null;
					if (nfcServerIpStr.length()>0){
						nfcServerIpAPort = nfcServerIpStr.split(":");
					}
					// Each address given needs its port: else its "IP:端口" label is shown and nothing
					// is saved.
					if (serverIpAPort.length < 2 || (nfcServerIpAPort != null && nfcServerIpAPort.length < 2)) {
						// The main server is tested first, so when both addresses lack a port,
						// only the server address label is shown.
						ModuleToast.show(AboutActivity.this, serverIpAPort.length < 2 ? R.string.server_addr : R.string.nfc_server_addr);
						return;
					}
					// An absent NFC address is stored as empty host and port strings. The spinner
					// fields are passed as they stand.
					config.insertData(serverIpAPort[0], serverIpAPort[1],liveCompanyID,OCRCompanyID,NFCCompanyID,(nfcServerIpAPort==null)?"":nfcServerIpAPort[0],(nfcServerIpAPort==null)?"":nfcServerIpAPort[1],isSupportCertContentUpdate,certAlg,cityName,certNum);
					config.save();
					// The row is saved before the database is exported, and the screen closes only
					// after the export call returns.
					DatabaseManager.getInstance().exportDatabase2Sdcard(AboutActivity.this);
					AboutActivity.this.finish();
				}
			});
		}else{
			config.setVisibility(View.GONE);
			about.setVisibility(View.VISIBLE);
		}
		version = findViewById(R.id.app_ver);
		// The version label is read from this app's own package. On NameNotFoundException the
		// stack trace is printed and the label keeps its layout text.
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version.setText(getResources().getString(R.string.ver_about)
					+ packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		update = findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected int getTitleRes() {
		// Supplies the settings title string resource to BaseActivity.
		return R.string.setting;
	}

}
