/*
 * Holds one symbology row: a name, a SymValueEntity, the SymbologiesIdentifier describing its
 * setting layout, a minimum and maximum length, and a selection flag. Items are built with or
 * without explicit lengths, copied with the copy constructor, or duplicated with clone. The two
 * duplication paths differ. The copy constructor shares the entity and takes its lengths from it.
 * clone gives the duplicate its own entity clone and keeps the source's length fields.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

import ex.dev.tool.ringcontrol.entity.SymValueEntity;

/**
 * Implementing Cloneable is what lets super.clone in clone succeed instead of throwing.
 */
public class SymbologiesItem implements Cloneable {
    private String        symbolName;
    private SymValueEntity        symValueEntity;
    private SymbologiesIdentifier symbologiesIdentifier;
    private int           symbolMin;
    private int           symbolMax;
    private boolean       isSelected;

    /**
     * Without explicit lengths, min and max both start at 0. Every constructor starts the item
     * unselected, except the copy constructor, which copies the flag.
     */
    public SymbologiesItem(String symbolName, SymValueEntity symValueEntity, SymbologiesIdentifier symbologiesIdentifier) {
        this.symbolName           = symbolName;
        this.symValueEntity       = symValueEntity;
        this.symbologiesIdentifier = symbologiesIdentifier;
        this.symbolMin = 0;
        this.symbolMax = 0;
        this.isSelected = false;
    }

    public SymbologiesItem(String symbolName, SymValueEntity symValueEntity, SymbologiesIdentifier symbologiesIdentifier, int len_min, int len_max) {
        this.symbolName           = symbolName;
        this.symValueEntity       = symValueEntity;
        this.symbologiesIdentifier = symbologiesIdentifier;
        this.symbolMin            = len_min;
        this.symbolMax            = len_max;
        this.isSelected           = false;
    }

    /**
     * The copy keeps the same SymValueEntity object, so later changes made through either item's
     * entity show in both. Min and max are read from that entity's getMin and getMax, not from
     * src's symbolMin and symbolMax. A source item whose lengths were changed with the setters
     * therefore copies with the entity's values. A null entity throws NullPointerException here.
     */
    public SymbologiesItem(SymbologiesItem src) {
        this.symbolName       = src.getSymbolName();
        this.symValueEntity   = src.getSymValueEntity();
        this.symbologiesIdentifier = src.getSymbologiesIdentifier();
        this.symbolMin        = this.symValueEntity.getMin();
        this.symbolMax        = this.symValueEntity.getMax();
        this.isSelected       = src.isSelected;
    }

    /**
     * Being protected, clone is callable only from this package or from subclasses.
     */
    @Override
    protected Object clone()    {
        SymbologiesItem clone;
        try {
            // super.clone makes a field-by-field copy, so the name string and the enum constant
            // are shared with the original.
            clone = (SymbologiesItem) super.clone();
            // The shallow copy's entity is replaced with the entity's own clone, so edits to the
            // duplicate's entity do not reach this item. This line throws NullPointerException if
            // the entity is null.
            clone.setSymValueEntity((SymValueEntity)this.getSymValueEntity().clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return clone;
    } // clone


    //////////////////////////////////////////////////////////////////////////////////
    ////                             Getter / Setter                              ////
    //////////////////////////////////////////////////////////////////////////////////
    public String                getSymbolName()                             {
        return symbolName;
    } // getSymbolName
    public void                  setSymbolName(String symbolName)            {
        this.symbolName = symbolName;
    } // setSymbolName

    public SymValueEntity        getSymValueEntity()                         {
        return symValueEntity;
    } // getSymValueEntity
    public void                  setSymValueEntity(SymValueEntity symValueEntity)   {
        this.symValueEntity = symValueEntity;
    } // setSymValueEntity

    public SymbologiesIdentifier getSymbologiesIdentifier()                 {
        return symbologiesIdentifier;
    } // getSymbologiesIdentifier
    public void                  setSymbologiesIdentifier(SymbologiesIdentifier symbologiesIdentifier)       {
        this.symbologiesIdentifier = symbologiesIdentifier;
    } // setSymbologiesIdentifier

    public int                   getSymbolMin()                              {
        return symbolMin;
    } // getSymbolMin
    public void                  setSymbolMin(int symbolMin)                 {
        this.symbolMin = symbolMin;
    } // setSymbolMin

    public int                   getSymbolMax()                              {
        return symbolMax;
    } // getSymbolMax
    public void                  setSymbolMax(int symbolMax)                 {
        this.symbolMax = symbolMax;
    } // setSymbolMax

    public boolean               isSelected()                                {
        return isSelected;
    } // isSelected
    public void                  setSelected(boolean selected)               {
        isSelected = selected;
    } // setSelected
}
