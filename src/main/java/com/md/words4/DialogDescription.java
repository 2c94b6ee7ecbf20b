/*
 * Shows a word with its description, or, for a word that has not been guessed, masks the word and
 * offers to reveal it for coins. newInstance stores the open flag, the word and the raw
 * description as arguments; onCreate reads them back and strips the word prefix from the
 * description. onCreateView then picks one of three states: open word, affordable reveal, or not
 * enough coins. The Open and Coins buttons report to ActivityGame through local broadcasts, either
 * to pass on the revealed word or to ask for the coin dialog.
 */
package com.md.words4;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.md.words4.model.CoinRepository;

public class DialogDescription extends DialogFragment {
    private static final String TAG = "myLog_DlgDescr";

    /**
     * Taken from the arguments; when false, onCreateView shows the masked word instead of the
     * description.
     */
    private Boolean isOpen;
    private String word;
    private String descr;
    private TextView tvDescription;
    private TextView tvWord;
    private Button btnOk;
    private Button btnOpen;
    private Button btnWeb;
    private Button btnCoins;

    public DialogDescription(){}

    public static DialogDescription newInstance(Boolean isOpen, String word, String descr) {
        DialogDescription f = new DialogDescription();
        Bundle args = new Bundle();
        args.putBoolean("isOpen", isOpen);
        args.putString("word", word);
        args.putString("descr", descr);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isOpen = getArguments().getBoolean("isOpen");
            word = getArguments().getString("word");
            descr = getArguments().getString("descr");
            // The raw description must start with the word plus one separator character. For
            // example, with word "cat" and "cat: small pet", substring(4) gives " small pet",
            // which trims to "small pet".
            descr = descr.substring(word.length() + 1, descr.length()).trim();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_description, null);

        tvDescription = v.findViewById(R.id.tv_description);
        tvWord = v.findViewById(R.id.tv_descr_word);
        btnOk = v.findViewById(R.id.btn_ok);
        btnOpen = v.findViewById(R.id.btn_open);
        btnWeb = v.findViewById(R.id.btn_web);
        btnCoins = v.findViewById(R.id.btn_coins);

        if (isOpen) {
            tvWord.setText(word.toUpperCase());
            tvDescription.setText(descr);
        }
        else {
            // The (?s) flag lets the dot also match line breaks, so the mask has exactly one ? for
            // each character of the word.
            tvWord.setText(word.replaceAll("(?s).", "?")); // mask every letter of the word
            int coins = CoinRepository.getAmount(getContext());
            // Revealing costs ten coins per letter. A 5-letter word needs a balance of at least 50
            // coins, and the same 50 replaces %s in the prompt text.
            if (coins >= word.length() * 10) {
                tvDescription.setText(getString(R.string.not_guessed1).replace("%s", String.valueOf(word.length() * 10)));
                btnOk.setText(getString(R.string.cancel));
                btnOpen.setVisibility(View.VISIBLE);
                btnWeb.setVisibility(View.GONE);
            }
            else {
                // In the not-enough-coins state the web button is hidden and the coins button is
                // shown; the Open button keeps the visibility set in the layout.
                tvDescription.setText(getString(R.string.not_guessed2));
                btnWeb.setVisibility(View.GONE);
                btnCoins.setVisibility(View.VISIBLE);
            }
        }

        btnOk.setOnClickListener(okClickListener);
        btnOpen.setOnClickListener(openClickListener);
        btnWeb.setOnClickListener(webClickListener);
        btnCoins.setOnClickListener(coinsClickListener);

        return v;
    }

    /**
     * Each listener is bound in onCreateView after the views are looked up, because the listeners
     * read those fields when they fire.
     */
    View.OnClickListener okClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener openClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turns the masked layout into the open-word layout in place and relabels Cancel as
            // OK. This class does not change the coin balance; the word is sent to ActivityGame in
            // the str_param extra.
            btnOpen.setVisibility(View.GONE);
            btnWeb.setVisibility(View.VISIBLE);
            tvWord.setText(word.toUpperCase());
            tvDescription.setText(descr);
            btnOk.setText(getString(R.string.ok));

            Intent intent = new Intent(ActivityGame.BROADCAST_ACTION);
            intent.putExtra("DO", ActivityGame.ACTION_OPEN_WORD);
            intent.putExtra("str_param", word);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    };

    View.OnClickListener webClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds a web search for the word plus a fixed suffix. Uri.encode escapes spaces and
            // non-ASCII letters so the whole text stays in one query parameter.
            String query = "http://google.com/search?q=" + Uri.encode(word + " это");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
            startActivity(i);
        }
    };

    View.OnClickListener coinsClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();

            Intent intent = new Intent(ActivityGame.BROADCAST_ACTION);
            intent.putExtra("DO", ActivityGame.ACTION_DIALOG_COINS);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    };
}
