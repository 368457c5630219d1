package com.dortafen.lwp.v5.starlittree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Entry gate: the agreement answer is kept in a private file holding the text "true" or "false".
 */
public class G2GActivityEula extends Activity {
    String fileName, savedAnswer = "";

    G2GFileHandler g2gFileHandler;
    boolean hasEula = false;
    Button buttonYES, buttonNO;

    TextView adClause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// file of eula checking
	fileName = getString(R.string.file_eula_eula);
	g2gFileHandler = new G2GFileHandler(this);
	// A missing file is created as "false", so on first launch the agreement is always shown.
	if (g2gFileHandler.checkFile(fileName)) {
	    // instantiate the file check and variable value
	    savedAnswer = g2gFileHandler.readFile(fileName);
	} else {
	    savedAnswer = "false";
	    g2gFileHandler.createFile(fileName, savedAnswer);
	}

	// check and handle the file whether eula has been agreed already
	if (savedAnswer.equalsIgnoreCase("true")) {
	    hasEula = true;
	    // go to the opt-in screen
	    Intent loadOptin = new Intent(this, G2GActivityOptin.class);
	    startActivity(loadOptin);
	    // finish() does not stop onCreate, so the layout and listeners below are still set up on
	    // the closing activity.
	    finish();
	} else {
	    // go to activity with eula otherwise
	    hasEula = false;
	}

	setContentView(R.layout.eula);

	// Setup of the buttons
	buttonYES = (Button) findViewById(R.id.activity_eula_button_agree);
	buttonNO = (Button) findViewById(R.id.activity_eula_button_disagree);

	// Add commentary to the disclosure about advertising if the commentary is
	// necessary
	adClause = (TextView) findViewById(R.id.activity_eula_textView_eulaContentAdClause);

	boolean intBuild = getResources().getBoolean(R.bool.program_intBuild);
	boolean proBuild = getResources().getBoolean(R.bool.program_proBuild);

	// The pro flag is checked first, so a build marked both pro and integrated hides the clause
	// instead of showing the ad text.
	if (proBuild) {
	    adClause.setVisibility(View.INVISIBLE);
	} else if (intBuild) {
	    adClause.setText(getResources().getString(R.string.string_eula_adClause));
	} else {
	    adClause.setText(getResources().getString(R.string.string_eula_proClause));
	}
	// Logic to handle button presses
	buttonYES.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// goto survey page and store that the yes button was
		// selected.
		g2gFileHandler.updateFile(fileName, "true");
		Intent loadOptin = new Intent(G2GActivityEula.this, G2GActivityOptin.class);
		startActivity(loadOptin);
		finish();
	    };
	});

	buttonNO.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// close the application.
		finish();
	    };
	});

    }
}
