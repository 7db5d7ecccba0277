package com.teltezo.controls;

import com.teltezo.devices.BBcpFP50020;
import com.teltezo.devices.BBcpFreeProg;
import com.tridium.lonworks.util.NmUtil;

import java.util.logging.Logger;

import javax.baja.lonworks.BDynamicDevice;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.londata.BLonFloat;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BFolder;

/**
 *
 * Class to add free programming features. It provides : <br>
 * <ul>
 * <li>Polling facility, refreshing a group of free programming points. Free programming points
 * linked to the extension, or held in its properties (or in its folders), mark the composite nv
 * they belong to, and these nv are read one after the other.
 * Polling rate has a 15 seconds default value but can be changed.<br>
 * <li>Facility for manually modifying a free programming point. A "Write" request posted into
 * the extension property linkTarget is sent on the network (nviModify), then a poll of the
 * group of points holding the modified point is done in order to refresh them. <br>
 * <li>Facility for reading a single internal point. A "Read" request posted into the extension
 * property linkTarget is looked up in the composite nv list and, when this point is found,
 * the nv holding it is read on the network and displayed after a delay. <br>
 *
 *
 */
public class BFpPointExt extends BComponent {

    /*
     * /-----------------------\ | Property linkTarget | \------------------------/
     */
    /**
     * Slot : linkTarget - BLink target component. Identify by a 1st byte a specific action: "R" : read request of a
     * free point. next 4 bytes are the internal point id format : ccnnn - O,M,V, V ranged between 0 and 255
     * "W" : write request of a free point. next 11 bytes are the internal point id + new point value
     * format : ccnnnmvvvvvv ccnnnvvvvvv
     */

    public static final Property linkTarget = newProperty(1026, "", null);

    /**
     * Get the linkTarget property.
     * 
     * @see com.teltezo.controls.BFpPointExt#linkTarget
     */
    public String getLinkTarget() {
        return getString(linkTarget);
    }

    /**
     * Set the linkTarget property.
     * 
     * @see com.teltezo.controls.BFpPointExt#linkTarget
     */
    public void setLinkTarget(String v) {
        setString(linkTarget, v, null);
    }

    // ////////////////////////////////////
    // linkTarget
    // ////////////////////////////////////

    /*
     * /-----------------------\ | Property pollRate | \------------------------/
     */
    /**
     * Slot : pollRate - Rate in seconds between each new read of free programming point
     */

    public static final Property pollRate = newProperty(0, 15, null);

    /**
     * Get the pollRate property.
     * 
     * @see com.teltezo.controls.BFpPointExt#pollRate
     */
    public int getPollRate() {
        return getInt(pollRate);
    }

    /**
     * Set the pollRate property.
     * 
     * @see com.teltezo.controls.BFpPointExt#pollRate
     */
    public void setPollRate(int v) {
        setInt(pollRate, v, null);
    }

    // ////////////////////////////////////
    // pollRate
    // ////////////////////////////////////

    /*
     * /-----------------------\ | Property refreshRate | \------------------------/
     */
    /**
     * Slot : refreshRate - Rate in seconds - Time needed to poll once all the nv to poll
     */

    public static final Property refreshRate = newProperty(3, 0, null);

    /**
     * Get the refreshRate property.
     * 
     * @see com.teltezo.controls.BFpPointExt#refreshRate
     */
    public int getRefreshRate() {
        return getInt(refreshRate);
    }

    /**
     * Set the refreshRate property.
     * 
     * @see com.teltezo.controls.BFpPointExt#refreshRate
     */
    public void setRefreshRate(int v) {
        setInt(refreshRate, v, null);
    }

    // ////////////////////////////////////
    // refreshRate
    // ////////////////////////////////////

    /*
     * /-----------------------\ | Action timerExpired | \------------------------/
     */
    /**
     * Slot : timerExpired - Action to indicate the timer specified by pollRate has expired
     */

    public static final Action timerExpired = newAction(4, null);

    /**
     * Invoke the timerExpired action.
     * 
     * @see com.teltezo.controls.BFpPointExt#timerExpired
     */
    public void timerExpired() {
        invoke(timerExpired, null, null);
    }

    // ////////////////////////////////////
    // timerExpired
    // ////////////////////////////////////

    /*
     * /-----------------------\ | Action displayTimerExpired | \------------------------/
     */
    /**
     * Slot : displayTimerExpired - Action to indicate the timer specified displayed point has expired
     */

    public static final Action displayTimerExpired = newAction(4, BInteger.make(0), null);

    /**
     * Invoke the displayTimerExpired action.
     * 
     * @param ind index of the composite nv to display
     * @see com.teltezo.controls.BFpPointExt#displayTimerExpired
     */
    public void displayTimerExpired(BInteger ind) {
        invoke(displayTimerExpired, ind, null);
    }

    // ////////////////////////////////////
    // displayTimerExpired
    // ////////////////////////////////////

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BFpPointExt.class);

    /**
     * -------------------------------------<br>
     * ** Composite NV definition **<br>
     * 
     * Composite nv to read is picked up from this list. The user can give a point to read
     * by modifying the linkTarget. The program looks for the point in this list, and when found,
     * upload the corresponding nv. It also reads all nv which got a free programming point declared in its properties.
     * Invalid fields must be set to -1.<br>
     * 
     * -------------------------------------<br>
     */

    private boolean mStarted = false;
    private String mInternalPoints; // It is used in order to filter property changes. It's conceptually possible
                                    // to get twice 2 different change on property linkTarget.

    private Clock.Ticket pollTicket; // Ticket that handles polling rate

    private Clock.Ticket displayTicket; // Ticket that handles display of a selected internal point

    private int mIndPoll; // Rotating index to do polling on the sequence of nv

    /**
     * All the composite nv are encapsulated in this array
     */
    private CompositeNvo m_nvo[];

    /**
     * Number of nv to poll (points marked to be read)
     */
    private int m_nbToPoll;

    /**
     * BCS only static strings definition
     */
    public static final String mStrMode = "Mode";
    public static final String mStrValue = "Value";
    public static final String mStrIndex = "Index";
    public static final String mStrIntValType = "IntValType";

    /*
     * (non-Javadoc)
     * 
     * @see javax.baja.sys.BComponent#started()
     */
    @Override
    public void started() throws Exception {
        super.started();
        mStarted = true;
        defineCompositeNetVars();
        // The poll timer starts only after the list is built, and the first tick rebuilds the
        // polling map.
        initPollTimer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.baja.sys.BComponent#stopped()
     */
    @Override
    public void stopped() {

        try {
            super.stopped();
        } catch (Exception e) { // A failure of super.stopped() is ignored, the tickets are cancelled anyway
        }

        // Both tickets are cancelled so neither action fires on a stopped component.
        if (displayTicket != null) {
            displayTicket.cancel();
        }
        if (pollTicket != null) {
            pollTicket.cancel();
        }

    }


    @Override
    public BFacets getSlotFacets(Slot slot) {
        if (slot == pollRate) {
            // The poll rate must be at least 2 seconds.
            return BFacets.make("min", BInteger.make(2), "max", BInteger.make(BInteger.MAX.getInt() / 8), "units",
                                BUnit.getUnit("second"));
        } else if (slot == refreshRate) {
            return BFacets.make("units", BUnit.getUnit("second"));
        } else {
            return super.getSlotFacets(slot);
        }
    }

    /**
     * Build the composite nv list matching the parent device kind.
     */
    private void defineCompositeNetVars() {
        // Only BBcpFP50020 parents get the 12-entry list. Every other parent gets the 11-entry
        // list and must provide the same nv names; a missing name gives a null nv for that entry.
        if (getParent() instanceof BBcpFP50020) {
            defineCompositeNetVars_type1();
        } else {
            defineCompositeNetVars_type0();
        }
    }

    /**
     * Composite nv list of the default devices (11 composite nv).
     */
    private void defineCompositeNetVars_type0() {
        m_nvo = new CompositeNvo[11];
        // Each entry gives the nv, the first type with its index range, the second type with its
        // range (' ' with 0..0 when unused), the mode nv and the first mode primitive. Here
        // V1..V50 use mode primitives 0..49, I1..I12 use 50..61, O1..O12 use 62..73 and N1..N10
        // use 74..83. Constants and timers pass -1, so they never report a mode.
        m_nvo[0] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV115"), 'V', 1, 15, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 0);
        m_nvo[1] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV1630"), 'V', 16, 30, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 15);
        m_nvo[2] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV3145"), 'V', 31, 45, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 30);
        m_nvo[3] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV4650C110"), 'V', 46, 50, 'C', 1, 10,
                                    (BNetworkVariable) getParent().get("nvoMode"), 45);
        m_nvo[4] = new CompositeNvo((BNetworkVariable) getParent().get("nvoC1125"), 'C', 11, 25, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[5] = new CompositeNvo((BNetworkVariable) getParent().get("nvoC2640"), 'C', 26, 40, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[6] = new CompositeNvo((BNetworkVariable) getParent().get("nvoC4150"), 'C', 41, 50, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[7] = new CompositeNvo((BNetworkVariable) getParent().get("nvoI112"), 'I', 1, 12, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 50);
        m_nvo[8] = new CompositeNvo((BNetworkVariable) getParent().get("nvoO112"), 'O', 1, 12, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 62);
        m_nvo[9] = new CompositeNvo((BNetworkVariable) getParent().get("nvoCO110OS14"), 'N', 1, 10, 'S', 1, 4,
                                    (BNetworkVariable) getParent().get("nvoMode"), 74);
        m_nvo[10] = new CompositeNvo((BNetworkVariable) getParent().get("nvoT115"), 'T', 1, 15, ' ', 0, 0,
                                     (BNetworkVariable) getParent().get("nvoMode"), -1);
    }

    /**
     * Composite nv list of the BBcpFP50020 devices (12 composite nv, inputs 13 to 16 added).
     */
    private void defineCompositeNetVars_type1() {
        m_nvo = new CompositeNvo[12];
        m_nvo[0] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV115"), 'V', 1, 15, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 0);
        m_nvo[1] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV1630"), 'V', 16, 30, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 15);
        m_nvo[2] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV3145"), 'V', 31, 45, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 30);
        m_nvo[3] = new CompositeNvo((BNetworkVariable) getParent().get("nvoV4650C110"), 'V', 46, 50, 'C', 1, 10,
                                    (BNetworkVariable) getParent().get("nvoMode"), 45);
        m_nvo[4] = new CompositeNvo((BNetworkVariable) getParent().get("nvoC1125"), 'C', 11, 25, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[5] = new CompositeNvo((BNetworkVariable) getParent().get("nvoC2640"), 'C', 26, 40, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[6] = new CompositeNvo((BNetworkVariable) getParent().get("nvoC4150"), 'C', 41, 50, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[7] = new CompositeNvo((BNetworkVariable) getParent().get("nvoI112"), 'I', 1, 12, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 50);
        // From the outputs on, mode offsets are 4 higher than in the type0 list because I13..I16
        // take mode primitives 62..65. O1..O12 use 66..77 and N1..N10 use 78..87.
        m_nvo[8] = new CompositeNvo((BNetworkVariable) getParent().get("nvoO112"), 'O', 1, 12, ' ', 0, 0,
                                    (BNetworkVariable) getParent().get("nvoMode"), 66);
        m_nvo[9] = new CompositeNvo((BNetworkVariable) getParent().get("nvoCO110OS14"), 'N', 1, 10, 'S', 1, 4,
                                    (BNetworkVariable) getParent().get("nvoMode"), 78);
        m_nvo[10] = new CompositeNvo((BNetworkVariable) getParent().get("nvoT115"), 'T', 1, 15, ' ', 0, 0,
                                     (BNetworkVariable) getParent().get("nvoMode"), -1);
        m_nvo[11] = new CompositeNvo((BNetworkVariable) getParent().get("nvoI1316"), 'I', 13, 16, ' ', 0, 0,
                                     (BNetworkVariable) getParent().get("nvoMode"), 62);
    }


    /**
     * -------------------------------------<br>
     * ** Composite private definition **<br>
     * 
     * Encapsulation of one composite nv in it's structure. All useful data for manipulating
     * a composite struct are declared as private data in this class.<br>
     */
    private class CompositeNvo {

        /**
         * Useful access to the list of lon fields which compose a nv.
         */
        private BNetworkVariable mNvo;
        private BNetworkVariable mNvoMode;

        /**
         * First and last index of first type of point in the composite nvo.
         */
        private char mType1;
        private int mImin1;
        private int mImax1;

        /**
         * First and last index of second type of point in the composite nvo. Can be "null" (see
         * constructor for call).
         */
        private char mType2;
        private int mImin2;
        private int mImax2;

        /**
         * True when this composite nv should be read (point is supposed to be online).
         */
        private boolean mToPoll;

        /**
         * List of pointers pointing to free programming points.
         */

        private BFpPointCmd fpCmd[] = new BFpPointCmd[15];

        /**
         * List of relative indices for modes. -1 means not to poll mode. The index is int the table composite points.
         */
        private int[] mModeIbit = new int[15];

        /**
         * Constructor
         * 
         * @param nvo -
         *            one composite nv
         * @param type1 -
         *            First type of point in the composite nv
         * @param min1 -
         *            Minimal index for the first point type in the composite nv
         * @param max1 -
         *            Maximal index for the first point type in the composite nv
         * @param type2 -
         *            Second type of point in the composite nv
         * @param min2 -
         *            Minimal index for the second point type in the composite nv
         * @param max2 -
         *            Maximal index for the second point type in the composite nv
         * @param nvoMode -
         *            Mode composite network variable
         * @param ibit1 -
         *            First index of bit related to mode
         */
        public CompositeNvo(BNetworkVariable nvo, char type1, int min1, int max1, char type2, int min2, int max2,
                            BNetworkVariable nvoMode, int ibit1) {

            // Initialisation of member data
            mNvo = nvo;
            mNvoMode = nvoMode;
            mType1 = type1;
            mType2 = type2;
            mImin1 = min1;
            mImin2 = min2;
            mImax1 = max1;
            mImax2 = max2;
            // Building each composite nv resets the outer round-robin index, so after the list is
            // built polling starts again at entry 0.
            mIndPoll = 0;

            checkPointInit();
            initModeIbit(ibit1, (mImax1 - mImin1 + 1));

        }

        /**
         * Getter for the network variable
         */
        public BNetworkVariable getNvo() {
            return mNvo;
        }

        /**
         * Getter for the network variable mode
         */
        public BNetworkVariable getNvoMode() {
            return mNvoMode;
        }

        /**
         * Setter for mToPoll
         */
        public void setToPoll(boolean val) {
            mToPoll = val;
        }

        /**
         * Getter for mToPoll
         */
        public boolean getToPoll() {
            return mToPoll;
        }

        /**
         * Method to  initialize the list of ibits corresponding to modes<br>
         * @param ibit1 is the first bit corresponding to mode (-1 means not to poll mode)
         * @param nbit1 is the number of relative bits considered
         */
        public void initModeIbit(int ibit1, int nbit1) {

            for (int i = 0; i < 15; i++) {
                mModeIbit[i] = -1;
                if ((ibit1 != -1) && (i < nbit1)) {
                    // Mode primitives are consecutive from ibit1, one per first-type point;
                    // second-type points never get a mode. For nvoV1630 (ibit1 15), V16..V30 read
                    // mode primitives 15..29. For nvoV4650C110 only slots 0..4 get 45..49, and
                    // C1..C10 stay -1.
                    mModeIbit[i] = ibit1 + i;
                }
            }

        }

        /**
         * Method to set all pointers pointing to free programming points to null.<br>
         */
        public void checkPointInit() {
            // Clearing also drops the poll mark; checkPoint sets it again for each linked point
            // found.
            mToPoll = false;
            for (int i = 0; i < 15; i++) {
                fpCmd[i] = null;
            }

        }

        /**
         * Method to check if point given by the user from linkTarget is part of this composite nv.<br>
         * 
         * @param type
         * @param ind
         * @return true if point is part of this struct, false otherwise.
         */
        public boolean isPointMember(char type, int ind) {

            if ((type == mType1) && ((ind >= mImin1) && (ind <= mImax1))) {
                return true;
            }
            if ((type == mType2) && ((ind >= mImin2) && (ind <= mImax2))) {
                return true;
            }

            return false;

        }

        /**
         * Check if a passed point check if the free programming point is linked into this nv.<br>
         * <br>
         * @param type Type of point (and nv)<br>
         * @param ind Index associated to the point in the key<br>
         * @param srcComp BFpPointCmd component associated to the point<br>
         */
        public void checkPoint(char type, int ind, BFpPointCmd srcComp) {

            if (type == mType1) {
                if ((ind >= mImin1) && (ind <= mImax1)) {
                    mToPoll = true;
                    fpCmd[ind - mImin1] = srcComp;
                    log.fine("FP ext : Found Type  " + mType1 + "  Index in variable = " + (ind - mImin1));
                }
            } else if (type == mType2) {
                if ((ind >= mImin2) && (ind <= mImax2)) {
                    mToPoll = true;
                    // Points of the second type follow the points of the first type
                    fpCmd[mImax1 - mImin1 + 1 + ind - mImin2] = srcComp;
                    log.fine("FP ext : Found Type  " + mType2 + "  Index in variable = " + (mImax1 - mImin1 + 1 + ind - mImin2));

                }
            }

        }

        /**
         * Read the nv and its mode nv when this composite nv is marked to poll
         * 
         * @return true if the nv was read
         */
        public boolean pollConditionnal() {
            if (mToPoll) {
                // An entry without an nv is never read, and the round robin moves on to the next
                // marked entry.
                if (mNvo != null) {
                    log.fine("FP ext : Read NV  " + mNvo.getName() + "   Device " + mNvo.getDevice().getName());
                    getNvo().forceRead();
                    // The mode nv is read together with the data nv, so both are fresh when the
                    // display timer copies them.
                    getNvoMode().forceRead();
                    return true;
                }
            }
            return false;
        }

        /**
         * Method to set the values returned by the nv<br>
         * in all corresponding free programming point (each pointer not null).<br>
         * When the network is down, the free programming points are notified.<br>
         */
        public void updateSourceComponents(boolean networkUp) {
            if (mNvo == null) {
                return;
            }
            log.fine("updateSourceComponents, network up = " + networkUp);

            BLonPrimitive[] tbl = mNvo.getPrimitives();
            int iModeVal, iModeIndBit;

            for (int i = 0; i < 15; i++) {

                if (fpCmd[i] != null) {

                    log.fine("Source components found " + i);

                    if (networkUp) {

                        // Primitive i of the nv pairs with slot i and is read as a BLonFloat; the
                        // cast throws for any other primitive type.
                        int ival = ((BLonFloat) tbl[i]).getInt();

                        iModeVal = -1;
                        iModeIndBit = mModeIbit[i];

                        if (iModeIndBit != -1) {
                            // The mode primitive is read as text and truncated toward zero, so
                            // "1.0" gives mode 1. A non-numeric text throws NumberFormatException.
                            // Points without a mode pass -1.
                            String strModeVal = getNvoMode().getPrimitives()[iModeIndBit].getDataAsString();
                            double dModeVal = Double.parseDouble(strModeVal);
                            iModeVal = (int) dModeVal;
                        }

                        log.fine("FP ext : update : component = " + i + "   modify value = " + ival + "  mode = " + iModeVal);
                        fpCmd[i].modifyIntValue(ival, iModeVal);
                    } else {
                        // With the network down only networkUp(false) is sent, and the point
                        // values are left as they were.
                        fpCmd[i].networkUp(false);
                    }

                }
            }
        }

    }

    /**
     * Action callback method for the timerExpired action.
     * 
     * @see com.teltezo.controls.BFpPointExt#timerExpired
     */
    public void doTimerExpired() {

        poll();

    }

    /*
     * Method that handle timerExpired event. If the device is up, read a nv in a round robind way. The list of nv to read is
     * rebuilt at each poll event (changes on properties may have occurred in the meanwhile). A single nv is read in each
     * timerExpired event. A tricky detail is that the data shown tooltip is "lagging" : It is provided by the previous scan.
     * In order to fix it, a display timer is started on top : When this timer has expired a fresh data copy is done
     */
    private void poll() {

        // Check network status, and if it is up, poll the NV ****
        if (isDeviceUp()) {
            log.fine("Poll device up");
            int indCurPoll = -1;

            indCurPoll = readSingleNV();
            log.fine("Ext: indCurPoll = " + indCurPoll);
            if (indCurPoll != -1) {
                // Only the most recently read nv is copied; a pending display of another nv is
                // dropped.
                if (displayTicket != null) {
                    displayTicket.cancel();
                }
                log.fine("Ext: Start display timer " + DISPLAY_DELAY + "  ind = " + indCurPoll);
                // DISPLAY_DELAY is in milliseconds, so the slots are copied 1.8 s after the read
                // is requested. This gives the read time to return instead of showing the value
                // from the previous scan.
                displayTicket = Clock.schedule(this, BRelTime.make(DISPLAY_DELAY), displayTimerExpired, BInteger.make(indCurPoll));
            }

        } else { // Network is down, notify down status to all nv components
            // While the network is down, every linked point is told networkUp(false) on each tick,
            // and no nv is read.
            for (int i = 0; i < m_nvo.length; i++) {
                m_nvo[i].updateSourceComponents(false);
            }
        }
    }

    /**
     * Action callback method for the displayTimerExpired action. see poll()
     * 
     * @see com.teltezo.controls.BFpPointExt#displayTimerExpired
     */
    public void doDisplayTimerExpired(BInteger ind) {
        log.fine("FP ext : Display index : " + ind);
        // ind is always an m_nvo index scheduled by poll() or by a read request.
        m_nvo[ind.getInt()].updateSourceComponents(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.baja.sys.BComponent#changed(javax.baja.sys.Property, javax.baja.sys.Context)
     */
    @Override
    public void changed(Property prop, Context ctx) {

        super.changed(prop, ctx);

        // Changes before started() are ignored because m_nvo is not built yet. While the device is
        // down or disabled, linkTarget requests and pollRate changes are all dropped. A dropped
        // rate takes effect only through a later change made while the device is up.
        if (mStarted) {

            if (isDeviceUp()) {

                log.fine("FP ext : Property change detected");

                if (prop == linkTarget) {

                    String strLinkTarget = getLinkTarget().toString();
                    log.fine("FP ext : LinkTarget change detected");

                    if (strLinkTarget.length() < 1) {
                        return;
                    }

                    if (strLinkTarget.charAt(0) == 'W') { // Write request of a free point posted in linkTarget
                        log.fine("FP ext : Write LinkTarget change detected");
                        String newInternalPoints = getLinkTarget().toString();

                        // A write string is exactly 12 characters. Position 0 is 'W', 1 is the
                        // type letter, 2..3 the two-digit index, 4 the mode letter and 5..10 the
                        // value, which is trimmed before parsing. Position 11 is not read.
                        if ((newInternalPoints != mInternalPoints) && (newInternalPoints.length() == 12)) {

                            // Post new internal points to nv
                            BNetworkVariable nv = (BNetworkVariable) getParent().get("nviModify");
                            byte[] modifyValue = new byte[5];

                            mInternalPoints = newInternalPoints;

                            if (displayTicket != null) {
                                displayTicket.cancel();
                            }

                            // Type Point
                            char type = mInternalPoints.charAt(1);
                            // A type letter not in this list leaves byte 0 at 0, the same code as
                            // 'V'. 'X' sends 0xFF.
                            switch (type) {

                            case 'V':
                                log.fine("FP ext : Variable");
                                modifyValue[0] = 0;
                                break;
                            case 'C':
                                log.fine("FP ext : Constant");
                                modifyValue[0] = 1;
                                break;
                            case 'I':
                                log.fine("FP ext : Input");
                                modifyValue[0] = 2;
                                break;
                            case 'O':
                                log.fine("FP ext : Output");
                                modifyValue[0] = 3;
                                break;
                            case 'N':
                                log.fine("FP ext : Controller");
                                modifyValue[0] = 4;
                                break;
                            case 'T':
                                log.fine("FP ext : Timer");
                                modifyValue[0] = 5;
                                break;
                            case 'X':
                                log.fine("FP ext : Null value type");
                                modifyValue[0] = -1;
                                break;
                            }

                            // Index
                            String strIndex = mInternalPoints.substring(2, 4);
                            // A non-numeric index or value throws NumberFormatException out of
                            // changed(). By then mInternalPoints already holds the new string.
                            int index = Integer.parseInt(strIndex);
                            log.fine("FP ext : Index = " + index);
                            modifyValue[1] = (byte) index;

                            // Mode
                            char mode = mInternalPoints.charAt(4);
                            // A mode letter not in this list leaves byte 2 at 0, the automatic
                            // code. 'X' sends 0xFF.
                            switch (mode) {

                            case 'A':
                                log.fine("FP ext : Automatic");
                                modifyValue[2] = 0;
                                break;
                            case 'X':
                                log.fine("FP ext : Null mode");
                                modifyValue[2] = -1;
                                break;
                            case 'M':
                                log.fine("FP ext : Manual");
                                modifyValue[2] = 1;
                                break;
                            }

                            // Value
                            String strValue = mInternalPoints.substring(5, 11).trim();
                            log.fine("FP ext : Value = " + strValue);
                            int value = Integer.parseInt(strValue);
                            // The value goes out as a big-endian 16-bit pair: byte 3 holds the
                            // high byte and byte 4 the low byte. For 300, lo is 44 and the shifted
                            // rest is 1. For -1 both bytes are 0xFF. Only the low 16 bits of the
                            // parsed value reach the nv, so 70000 is sent as 4464.
                            int lo = value & 0xFF;
                            value -= lo;
                            value >>>= 8;
                            modifyValue[3] = (byte) value;
                            modifyValue[4] = (byte) lo;

                            // A failure to write nviModify or to poll is logged. No reread
                            // follows, and linkTarget keeps the request.
                            try {

                                // Write modifyValue to NV nviModify
                                NmUtil.setNvValue((BLonDevice) this.getParent(), nv.getNvConfigData(), modifyValue);

                                for (int i = 0; i < m_nvo.length; i++) {
                                    if (m_nvo[i].isPointMember(type, index)) {
                                        // The round robin starts at this nv, so the poll() below
                                        // tries it first when it holds a linked point.
                                        mIndPoll = i;
                                        // Put this nv in list or poll
                                        m_nvo[i].setToPoll(true);
                                        // Force a tentative to read the list of nv
                                        poll();
                                        // Only the first composite nv holding the point is
                                        // considered.
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                log.warning("FP ext : write request failed: " + e);
                            }

                        }

                    } else if ((strLinkTarget.charAt(0) == 'R') && (strLinkTarget.length() == 5)) { // Read request of a free
                                                                                                    // point posted in linkTarget
                        log.fine("FP ext : Read LinkTarget change detected");
                        // A read string is exactly 5 characters: 'R', a type letter and a
                        // two-digit index. The fifth character is not read.
                        String points = getLinkTarget().toString();

                        char type = points.charAt(1);
                        int ind = Integer.parseInt(points.substring(2, 4));

                        // Rebuild polling map
                        buildPollingMap();

                        // Read the nv holding the point
                        for (int i = 0; i < m_nvo.length; i++) {
                            // The nv is read directly whether or not the point is marked for
                            // polling. The rebuild above only decides which slots receive the
                            // value.
                            if (m_nvo[i].isPointMember(type, ind)) {
                                log.fine("FP ext : Reading nv index = " + i);
                                m_nvo[i].getNvo().forceRead();

                                // Start timer in order to display value at the end
                                if (displayTicket != null) {
                                    displayTicket.cancel();
                                }
                                displayTicket = Clock.schedule(this, BRelTime.make(DISPLAY_DELAY), displayTimerExpired,
                                                               BInteger.make(i));

                                // The mode nv is read after the display timer is armed. Both reads
                                // must return within DISPLAY_DELAY for the display to show fresh
                                // data.
                                m_nvo[i].getNvoMode().forceRead();
                                return;
                            }
                        }

                    }

                } else if (prop == pollRate) {
                    log.fine("FP ext : Poll rate change detected");
                    initPollTimer();

                }
            }
        }
    }

    /**
     * Parent filter : the extension is allowed on a free programming device, or on a dynamic device owning nvoV115.
     * When running in a station, only one instance of the extension is allowed on a parent.
     */

    public boolean isParentLegal(BComponent parent) {

        if (parent.getType().is(BBcpFreeProg.TYPE)) {
            if (Sys.getStation() != null) {
                // The one-instance rule applies only in a running station. Elsewhere any parent of
                // an accepted kind passes.
                if (parent.getSlotCount(this.getClass()) > 0) { // Only one
                    // instance of
                    // the same
                    // extension
                    return false;
                }
            }
        } else {
            BNetworkVariable nv = (BNetworkVariable) parent.get("nvoV115");
            // An unnamed folder without nvoV115 is accepted. Any other parent that is not a free
            // programming device must be a dynamic device owning nvoV115.
            if ((nv == null) && (parent instanceof BFolder) && (parent.getName() == null)) {
                return true;
            } else if ((nv == null) || !(parent instanceof BDynamicDevice)) {
                return false;
            }

            if (Sys.getStation() != null) {
                if (parent.getSlotCount(this.getClass()) > 0) { // Only one instance of the same extension
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Method to  update the source components list. In the list, an valid pointer is set to each free programming
     * object to be notified on subscribe/unsubscribe.
     */
    private void buildCompPollingMap(BFpPointCmd fpComp) {

        BStatusString statusStr = (BStatusString) fpComp.get("linkedPoint");
        String strLinkedPoint = statusStr.getValue();

        log.fine("FP ext : Source comp found with type " + fpComp.getType() + "  selector= " + strLinkedPoint);
        if (!"".equals(strLinkedPoint)) {

            // linkedPoint holds a type letter followed by a decimal index. "V12" gives type 'V'
            // and index 12, which lands in slot 11 of nvoV115. A non-numeric index throws
            // NumberFormatException.
            char type = strLinkedPoint.charAt(0);
            String strInd = strLinkedPoint.substring(1);
            int ind = Integer.parseInt(strInd);

            for (int j = 0; j < m_nvo.length; j++) {
                m_nvo[j].checkPoint(type, ind, fpComp);
            }

        }

    }

    /**
     * Method to build the structure necessary to handle the refresh for one point
     */
    private void buildPollingMap() {

        int i;

        final BLink[] links = getLinks();

        // Initialize flags in nv
        for (i = 0; i < m_nvo.length; i++) {
            // Every rebuild clears all marks and slots first, so a point unlinked or removed since
            // the last poll stops being refreshed.
            m_nvo[i].checkPointInit();
        }

        // Fill table : Control points links
        if ((links != null) && (links.length > 0)) {

            log.fine("FP ext : Nlinks = " + links.length);
            for (i = 0; i < links.length; i++) {

                final BComponent comp = links[i].getSourceComponent();

                if (comp.getType().is(BFpPointCmd.TYPE)) { // Look for a free programming point component
                    // A point held by this extension, directly or in one of its folders, is
                    // registered by the property scan below. Skipping it here keeps it from being
                    // handled twice.
                    if (!comp.getParent().getType().is(BFpPointExt.TYPE)
                        && !comp.getParent().getParent().getType().is(BFpPointExt.TYPE)) {
                        buildCompPollingMap((BFpPointCmd) comp); // Build private struct
                    }
                }
            }
        }

        // Fill table : Control points properties
        Property[] props = getPropertiesArray();
        for (i = 0; i < props.length; i++) {

            Property prop = props[i];

            if (prop.getType().is(BFpPointCmd.TYPE)) {
                buildCompPollingMap((BFpPointCmd) get(prop));
            } else if (prop.getType().is(BFolder.TYPE)) {

                // Scan folders for controls
                Property[] folderProps = ((BFolder) get(prop)).getPropertiesArray();

                // Folders are scanned one level deep; folders nested inside them are not searched.
                for (int j = 0; j < folderProps.length; j++) {

                    Property folderProp = folderProps[j];

                    if (folderProp.getType().is(BFpPointCmd.TYPE)) {
                        buildCompPollingMap((BFpPointCmd) ((BFolder) get(prop)).get(folderProp));
                    }
                }
            }
        }

        // Compute number of NVs to be polled
        m_nbToPoll = 0;
        // The count drives refreshRate. With pollRate 15 and 4 marked nv, refreshRate becomes 60
        // seconds.
        for (i = 0; i < m_nvo.length; i++) {
            if (m_nvo[i].getToPoll() == true) {
                m_nbToPoll++;
            }
        }

        // Set refresh rate (time needed to poll all the nv once)
        setRefreshRate(getPollRate() * m_nbToPoll);
    }

    /**
     * Method that is responsible of reading valid nv, one after the other. A map of nv to read must be built before the call of this
     * method. One nv read is done in each poll scan.
     */
    private int readSingleNV() {

        // Rebuild polling map
        buildPollingMap();

        // ret =-1 ----> no point to display
        // ret =  0 (or more) ---> point to display is in implicit m_nvo[ret]

        // Try forward loop
        for (int i = mIndPoll; i < m_nvo.length; i++) {
            if (m_nvo[i].pollConditionnal()) {
                // i + 1 is at most m_nvo.length, so mIndPoll can equal the length. The next call
                // then runs no forward iteration, and the second loop scans from entry 0.
                mIndPoll = ((i + 1) > m_nvo.length ? 0 : (i + 1));
                return i;
            }
        }

        // Try index start loop
        for (int i = 0; i < mIndPoll; i++) {
            if (m_nvo[i].pollConditionnal()) {
                mIndPoll = ((i + 1) > m_nvo.length ? 0 : (i + 1));
                return i;
            }
        }

        // No nv read
        return -1;
    }

    /**
     * Start the fix timer (Poll rate change)
     */
    private void initPollTimer() {
        // At start m_nbToPoll is still 0, so refreshRate stays 0 until the first timerExpired
        // rebuilds the map.
        int idelay = getPollRate();
        log.fine("Poll Rate = " + idelay + "  nb= " + m_nbToPoll);

        // Set refresh rate (time needed to poll all the nv once)
        setRefreshRate(idelay * m_nbToPoll);

        // The previous periodic ticket is cancelled, so a rate change never leaves two timers
        // firing.
        if (pollTicket != null) {
            pollTicket.cancel();
        }

        pollTicket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(idelay), timerExpired, null);

    }

    /**
     * Get the status of the network
     */
    private boolean isDeviceUp() {
        // The parent must be a BLonDevice, otherwise the cast throws. Only down and disabled count
        // as not up; any other status allows polling.
        BStatus status = ((BLonDevice) getParent()).getStatus();
        return !(status.isDown() || status.isDisabled());
    }

    /**
     * Return the specific Free Programming icon
     */
    @Override
    public BIcon getIcon() {
        return m_icon;
    }

    public static final Logger log = Logger.getLogger("bcs.fp");
    private static final int DISPLAY_DELAY = 1800; // Display delay in milliseconds
    private static final BIcon m_icon = BIcon.make("module://bcs/res/icons/extension.png");

}
