/*
 * Renders one tree node from an Item, which carries a name, a description and three extra strings,
 * and keeps a folder or file icon in step with the node's expanded state. createNodeView inflates
 * the configured layout and fills whichever of the five text views the layout contains. It also
 * records whether the node has children and keeps the icon view, because toggle later relies on
 * both fields. Icon and layout setters take effect only if they are called before the view is
 * created.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.commonlib.R;
import com.unnamed.b.atv.model.TreeNode;

public class StromView extends TreeNode.BaseNodeViewHolder<StromView.Item> {
    /**
     * Set from the node in createNodeView, so toggle does nothing for leaves; setRodic overrides
     * it.
     */
    private boolean rodic = false;
    private ImageView ikona = null;
    private int idLayout = R.layout.list_item_strom;
    private int icSlozkaOtevrena = R.drawable.ic_slozka_otevrena;
    private int icSlozkaZavrena  = R.drawable.ic_slozka_zavrena;
    private int icSoubor = R.drawable.ic_soubor;

    /**
     * Plain holder; every field starts as an empty string, so unset fields render as empty text.
     */
    public static class Item {
        private String nazev = "";
        private String popis = "";
        private String text_1 = "";
        private String text_2 = "";
        private String text_3 = "";

        public Item() {
            this.nazev = "";
        }

        public Item(String nazev) {
            this.nazev = nazev;
        }

        /// getters a setters
        public String getNazev() {
            return nazev;
        }

        public void setNazev(String nazev) {
            this.nazev = nazev;
        }

        public String getPopis() {
            return popis;
        }

        public void setPopis(String popis) {
            this.popis = popis;
        }

        public String getText_1() {
            return text_1;
        }

        public void setText_1(String text_1) {
            this.text_1 = text_1;
        }

        public String getText_2() {
            return text_2;
        }

        public void setText_2(String text_2) {
            this.text_2 = text_2;
        }

        public String getText_3() {
            return text_3;
        }

        public void setText_3(String text_3) {
            this.text_3 = text_3;
        }
    }

    public StromView(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Item item) {
        rodic = !node.isLeaf();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(idLayout, null, false);
        TextView textView = (TextView) view.findViewById(R.id.nazev);
        // Every lookup is null-checked, so a custom layout from setIdLayout may omit any of these
        // views.
        if (textView != null) FC.HTMLText(textView, item.getNazev());
        textView = (TextView) view.findViewById(R.id.popis);
        if (textView != null) FC.HTMLText(textView, item.getPopis());
        textView = (TextView) view.findViewById(R.id.text_1);
        if (textView != null) FC.HTMLText(textView, item.getText_1());
        textView = (TextView) view.findViewById(R.id.text_2);
        if (textView != null) FC.HTMLText(textView, item.getText_2());
        textView = (TextView) view.findViewById(R.id.text_3);
        if (textView != null) FC.HTMLText(textView, item.getText_3());

        ikona = (ImageView) view.findViewById(R.id.ikona);
        if (ikona != null) {
            // Parents start with the closed-folder icon and leaves with the file icon, whatever
            // their expanded state at inflation time.
            ikona.setImageDrawable(context.getDrawable(rodic ? getIcSlozkaZavrena() : getIcSoubor()));
        }
        // The indent is the layout's left padding multiplied by the level: a left padding of 16 px
        // at level 3 becomes 48 px. Levels 0 and 1 keep the padding unchanged.
        if (node.getLevel() > 1) {
            view.setPadding(view.getPaddingLeft() * (node.getLevel()), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Reads the icon getters at each call, so changing an icon later affects the next toggle
        // but not icons already drawn.
        if (ikona != null) if (rodic) ikona.setImageDrawable(context.getDrawable(active ? getIcSlozkaOtevrena() : getIcSlozkaZavrena()));
    }

    public boolean isRodic() {
        return rodic;
    }

    public void setRodic(boolean rodic) {
        this.rodic = rodic;
    }

    public int getIcSlozkaOtevrena() {
        return icSlozkaOtevrena;
    }

    public void setIcSlozkaOtevrena(int ic) {
        this.icSlozkaOtevrena = ic;
    }

    public int getIcSlozkaZavrena() {
        return icSlozkaZavrena;
    }

    public void setIcSlozkaZavrena(int ic) {
        this.icSlozkaZavrena = ic;
    }

    public int getIcSoubor() {
        return icSoubor;
    }

    public void setIcSoubor(int icon) {
        this.icSoubor = icon;
    }

    public int getIdLayout() {
        return idLayout;
    }

    public void setIdLayout(int idLayout) {
        this.idLayout = idLayout;
    }
}
