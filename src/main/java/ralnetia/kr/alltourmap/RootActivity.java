package ralnetia.kr.alltourmap;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RootActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards to MainActivity without finishing, so this activity stays beneath it.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
