package ralnetia.kr.alltourmap;

import android.os.Bundle;

/**
 * The open-source licences of the libraries the app uses.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        MyApplication.instance.initActivity(this, true);
    }
}
