package com.hj.commonlib.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    @Test
    public void mapDBFillsStockDetailFromServerRecord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // odpověď serveru na detail zásoby: čísla jako text s tečkou, typy sloupců ve structures
        JSONKlient.DbQueryRes data = main.getJsKlient().new DbQueryRes();
        data.set("{\"statuscode\":0,\"data\":{\"records\":[{\"cmat\":\"00120\",\"nazev\":\"Šroub M8\",\"stav\":\"1234.56785\",\"mj\":\"ks\"}],"
                + "\"structures\":[{\"cmat\":\"varchar(20)\",\"nazev\":\"varchar(60)\",\"stav\":\"numeric(18,4)\",\"mj\":\"varchar(3)\"}]}}");
        SQLRes res = new SQLRes(main.getQExt());
        res.setModel_9(data);
        res.first();

        View root = LayoutInflater.from(main).inflate(R.layout.fragment_sklad_zasob_obecne, null);
        ViewGroup formular = root.findViewById(R.id.formular);
        Form form = new Form(main);
        form.mapDB(formular, res, null, true, true);

        TextView stav = formular.findViewWithTag("stav/mj");
        // numerický sloupec: 4 desetinná místa (zaokrouhlení nahoru od 5), mezera po tisících, čárka, jednotka z vlastního sloupce
        assertEquals("1 234,5679 ks", stav.getText().toString());
        assertSame(stav, form.getMap("stav").getPoleTextView());
        // textový sloupec zůstává, jak přišel
        assertEquals("00120", ((TextView) formular.findViewWithTag("cmat")).getText().toString());
        assertEquals("Šroub M8", form.getMap("NAZEV").getPoleTextView().getText().toString());
        // pole bez dat zůstane prázdné, popisky bez tagu dostanou dvojtečku
        assertEquals("", ((TextView) formular.findViewWithTag("specifikace")).getText().toString());
        assertEquals(main.getString(R.string.popis_polozka) + ":", ((TextView) formular.getChildAt(0)).getText().toString());
    }
}
