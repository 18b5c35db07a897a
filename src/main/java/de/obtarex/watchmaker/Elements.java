/*
 * Builds a fixed table of 49 watch parts as parallel static arrays, where each slot 0–48 holds one
 * part's drawable resource id, name, target position and angle, rotation settings, flags, and
 * lists of other slots it is linked to. The constructor allocates every array with defaults and
 * then runs addElements. addElements first registers each drawable in its slot with addDrawable
 * and the per-slot setters. It then links parts by resource id, and findElement turns those ids
 * into slot indices, so every part must be registered before a link names it. All state is static
 * and shared: each construction replaces the arrays, and the public getters return the arrays
 * themselves, so a caller's writes change the shared table.
 */
package de.obtarex.watchmaker;

import android.util.Log;

import java.util.Arrays;

public class Elements {



    /**
     * Drawable resource id per slot; findElement searches this array to turn the resource ids used
     * in the link tables into slot indices.
     */
    private static int[] elements_back;
    private static String[] names_back;
    private static float[] actual_angles_back;
    private static boolean[] is_visible_back;
    private static boolean[] screw_locked_back;
    private static boolean[] can_screw_back;
    private static boolean[] has_info_back;
    private static int[] rotation_speed_back;
    private static int[] rotation_angle_back;
    /**
     * Per slot, an array of slot indices (not resource ids) filled by addElementIsLockedBy; the
     * constructor gives each slot an empty array, so slots never linked stay empty.
     */
    private static int[][] element_is_locked_by_back;
    private static int[][] element_must_be_before_back;
    /**
     * Rows here are not filled by the constructor loop, and only spiralstift's row is set in
     * addElements, so every other row stays null.
     */
    private static int[][] element_cannot_be_before_back;
    /**
     * addDrawable sets each entry to its own slot, so the drawing order equals the slot order
     * unless a caller rewrites the array.
     */
    private static int[] drawing_order_back;


    private static float[] start_angles_back;
    private static float[] target_angles_back;

    /**
     * Each row is a two-element {x, y} array; only the target points get values here, from
     * addDrawable, while start and actual points stay {0, 0}.
     */
    private static float[][] target_points_back;
    private static float[][] start_points_back;
    private static float[][] actual_points_back;

    /**
     * Set to 0 for every slot here and not written anywhere else in this class.
     */
    private static long[] element_lost_back;




    /**
     * Package-private constructor that rebuilds all static state on every call, so a second
     * instance discards whatever the first one or any caller had written into the arrays.
     */
    Elements(){

        Log.d("ELEMENTS", "Creating ...");

        // The size 49 matches slots 0 to 48 used in addElements; adding a part means raising this
        // count in every allocation below, or addDrawable will index past the end.
        elements_back = new int[49];
        Arrays.fill(elements_back, 0);
        names_back = new String[49];
        Arrays.fill(names_back, "");
        actual_angles_back = new float[49];
        Arrays.fill(actual_angles_back, 0);
        is_visible_back = new boolean[49];
        // Every part starts visible, while the screw, info and screw-locked flags start false
        // until the setters turn them on.
        Arrays.fill(is_visible_back, true);
        can_screw_back = new boolean[49];
        Arrays.fill(can_screw_back, false);
        has_info_back = new boolean[49];
        Arrays.fill(has_info_back, false);
        screw_locked_back = new boolean[49];
        Arrays.fill(screw_locked_back, false);
        rotation_speed_back = new int[49];
        Arrays.fill(rotation_speed_back, 0);
        rotation_angle_back = new int[49];
        Arrays.fill(rotation_angle_back, 0);
        start_angles_back = new float[49];
        Arrays.fill(start_angles_back, 0);
        target_angles_back = new float[49];
        // -1 is the default target angle, kept by every part that never gets a setTargetAngle
        // call, for example ankerrad in slot 0.
        Arrays.fill(target_angles_back, -1);
        element_lost_back = new long[49];
        Arrays.fill(element_lost_back, 0);

        drawing_order_back = new int[49];
        Arrays.fill(drawing_order_back, 0);

        element_is_locked_by_back = new int[49][];
        element_must_be_before_back = new int[49][];
        element_cannot_be_before_back = new int[49][];


        start_points_back = new float[49][];
        actual_points_back = new float[49][];
        target_points_back = new float[49][];




        // Gives each slot its own {0,0} point arrays so addDrawable can write
        // target_points_back[index][0] without hitting null, and gives the two link tables empty
        // rows.
        for(int i=0; i<start_points_back.length;i++){

            start_points_back[i] = new float[]{0,0};
            actual_points_back[i] = new float[]{0,0};
            target_points_back[i] = new float[]{0,0};


            element_must_be_before_back[i] = new int[]{};
            element_is_locked_by_back[i] = new int[]{};
        }
        // Must run after the allocations above, since every setter it calls indexes into these
        // arrays.
        addElements();
        Log.d("ELEMENTS", "Created"   );


    }

    /**
     * Works in two phases: first one addDrawable call per slot followed by that slot's setters,
     * then the link tables, which name parts by resource id and rely on findElement locating them
     * in the slots already filled.
     */
    private void addElements(){


        // Each addDrawable call takes a slot, a drawable and a target point; every x and y given
        // in this method lies between 0 and 1.
        addDrawable(0, R.drawable.ankerrad, 0.396f, 0.802f);
            setRotationSpeed(0, 50);
            setName(0, "ankerrad");
            setHasInfo(0);
        // anker gets both a rotation speed and a rotation angle (50 and 10), as do unruhwelle and
        // unruh (40 and 140); other rotating parts get only a speed, whose sign differs between
        // parts, such as -4 for sekundenrad and 6 for zwischenrad.
        addDrawable(1, R.drawable.anker, 0.326f, 0.709f);
            setTargetAngle(1, 316.21f);
            setRotationSpeed(1, 50);
            setRotationAngle(1, 10);
            setName(1, "anker");
            setHasInfo(1);
        addDrawable(2, R.drawable.ankerkloben, 0.289f, 0.678f);
            setTargetAngle(2, 331.0f);
            setName(2, "ankerkloben");
            setHasInfo(2);
        addDrawable(3, R.drawable.kronrad1, 0.495f, 0.137f);
            setTargetAngle(3, 359.52f);
            setName(3, "kronrad1");
            setHasInfo(3);
        addDrawable(4, R.drawable.kronrad2, 0.489f, 0.079f);
            setTargetAngle(4, 180.39f);
            setName(4, "kronrad2");
            setHasInfo(4);
        addDrawable(5, R.drawable.schieber1, 0.317f, 0.07f);
            setName(5, "schieber1");
            setTargetAngle(5, 338f);
            setHasInfo(5);
        addDrawable(6, R.drawable.federhaus, 0.740f, 0.376f);
            setName(6, "federhaus");
            setHasInfo(6);
        addDrawable(7, R.drawable.stellungshebel, 0.336f, 0.0835f);
            setTargetAngle(7, 242.39f);
            setName(7, "stellungshebel");
        // Screws are marked only through setIsScrew, which sets can_screw_back for that slot.
        addDrawable(8, R.drawable.schraube1_stellungshebel, 0.18960f, 0.17840f);
            setIsScrew(8);
            setName(8, "schraube1_stellungshebel");
        addDrawable(9, R.drawable.obere_platine, 0.6420f, 0.3077f);
            setTargetAngle(9, 37.34f);
            setName(9, "obere_platine");
            setHasInfo(9);
        addDrawable(10, R.drawable.sekundenrad, 0.519f, 0.766f);
            setRotationSpeed(10, -4);
            setName(10, "sekundenrad");
            setHasInfo(10);
        addDrawable(11, R.drawable.zwischenrad, 0.6257f, 0.6538f);
            setRotationSpeed(11, 6);
            setName(11, "zwischenrad");
            setHasInfo(11);
        addDrawable(12, R.drawable.schraube1_ankerkloben, 0.2320f, 0.7070f);
            setIsScrew(12);
            setName(12, "schraube1_ankerkloben");
        addDrawable(13, R.drawable.schraube2_ankerkloben, 0.3450f, 0.6220f);
            setIsScrew(13);
            setName(13, "schraube2_ankerkloben");
        // Slots 14, 15 and 16 share the target point (0.2430, 0.6100), so those three drawables
        // are placed on top of each other.
        addDrawable(14, R.drawable.unruhwelle, 0.2430f, 0.6100f);
            setRotationSpeed(14, 40);
            setRotationAngle(14, 140);
            setName(14, "unruhwelle");
            setHasInfo(14);
        addDrawable(15, R.drawable.unruh, 0.2430f, 0.6100f);
            setRotationSpeed(15, 40);
            setRotationAngle(15, 140);
            setName(15, "unruh");
            setHasInfo(15);
        addDrawable(16, R.drawable.unruhspirale, 0.2430f, 0.6100f);
            setRotationSpeed(16, 40);
            setTargetAngle(16, 351f);
            setHasInfo(16);
            setName(16, "unruhspirale");
        addDrawable(17, R.drawable.spiralstift, 0.1780f, 0.6890f);
            setTargetAngle(17, 228f);
            setName(17, "spiralstift");
            setHasInfo(17);
        addDrawable(18, R.drawable.unruhkloben, 0.1400f, 0.5420f);
            setTargetAngle(18, 322.46f);
            setHasInfo(18);

            setName(18, "unruhkloben");
        addDrawable(19, R.drawable.minutenrad, 0.5070f, 0.5070f);
            setRotationSpeed(19, -2);
            setName(19, "minutenrad");
            setHasInfo(19);
        addDrawable(20, R.drawable.schraube1_zifferblatt, 0.80080f, 0.76f);
            setIsScrew(20);
            setName(20, "schraube1_zifferblatt");
            setHasInfo(20);
        addDrawable(21, R.drawable.schraube2_zifferblatt, 0.2067f, 0.2690f);
            setIsScrew(21);
            setName(21, "schraube2_zifferblatt");
            setHasInfo(21);
        addDrawable(22, R.drawable.schraube_gehaeuse, 0.8550f, 0.8360f);
            setIsScrew(22);
            setName(22, "schraube_gehaeuse");
            setHasInfo(22);
        addDrawable(23, R.drawable.minutenradkloben, 0.4870f, 0.5786f);
            setTargetAngle(23, 53.01f);
            setName(23, "minutenradkloben");
            setHasInfo(23);
        addDrawable(24, R.drawable.sekundenradkloben, 0.5774f, 0.8470f);
            setTargetAngle(24, 54.905f);
            setName(24, "sekundenradkloben");
            setHasInfo(24);
        addDrawable(25, R.drawable.ankerradkloben, 0.4520f, 0.8879f);
            setTargetAngle(25, 54.42f);
            setName(25, "ankerradkloben");
            setHasInfo(25);
        // federrad1 here and federrad2 in slot 28 share the target point (0.4950, 0.2140).
        addDrawable(26, R.drawable.federrad1, 0.4950f, 0.2140f);
            setRotationSpeed(26, -2);
            setName(26, "federrad1");
            setHasInfo(26);
        addDrawable(27, R.drawable.federrad3, 0.7330f, 0.3710f);
            setRotationSpeed(27, 2);
            setName(27, "federrad3");
            setHasInfo(27);
        addDrawable(28, R.drawable.federrad2, 0.4950f, 0.2140f);
            setTargetAngle(28, 310.40f);
            setName(28, "federrad2");
            setHasInfo(28);
        addDrawable(29, R.drawable.gesperr2, 0.7850f, 0.1866f);
            setTargetAngle(29, 347.90f);
            setName(29, "gesperr2");
            setHasInfo(29);
        addDrawable(30, R.drawable.gesperr1, 0.7210f, 0.1600f);
            setTargetAngle(30, 284.00f);
            setName(30, "gesperr1");
        addDrawable(31, R.drawable.gesperr3_gespannt, 0.8556f, 0.3860f);
            setTargetAngle(31, 359.87f);
            setName(31, "gesperr3_gespannt");
        addDrawable(32, R.drawable.schraube1_federrad2, 0.4390f, 0.2136f);
            setIsScrew(32);
            setName(32, "schraube1_federrad2");
        addDrawable(33, R.drawable.schraube2_federrad2, 0.4930f, 0.2100f);
            setIsScrew(33);
            setName(33, "schraube2_federrad2");
        addDrawable(34, R.drawable.schraube3_federrad2, 0.5470f, 0.2087f);
            setIsScrew(34);
            setName(34, "schraube3_federrad2");
        // federrad4 is the only part flagged as a screw that also has a rotation speed (2) and an
        // info flag.
        addDrawable(35, R.drawable.federrad4, 0.7427f, 0.3740f);
            setIsScrew(35);
            setRotationSpeed(35, 2);
            setName(35, "federrad4");
            setHasInfo(35);
        addDrawable(36, R.drawable.schraube1_obere_platine, 0.2705f, 0.1547f);
            setIsScrew(36);
            setName(36, "schraube1_obere_platine");
            setHasInfo(36);
        addDrawable(37, R.drawable.schraube2_obere_platine, 0.8950f, 0.6416f);
            setIsScrew(37);
            setName(37, "schraube2_obere_platine");
        addDrawable(38, R.drawable.schraube3_obere_platine, 0.6070f, 0.0573f);
            setIsScrew(38);
            setName(38, "schraube3_obere_platine");
        addDrawable(39, R.drawable.schraube_aufzugswelle, 0.3770f, 0.063f);
            setIsScrew(39);
            setName(39, "schraube_aufzugswelle");
        addDrawable(40, R.drawable.schraube_ankerradkloben, 0.4808f, 0.93126f);
            setIsScrew(40);
            setName(40, "schraube_ankerradkloben");
        addDrawable(41, R.drawable.schraube_sekundenradkloben, 0.6216f, 0.9051f);
            setIsScrew(41);
            setName(41, "schraube_sekundenradkloben");
        addDrawable(42, R.drawable.schraube_unruh_kloben, 0.0780f, 0.3880f);
            setIsScrew(42);
            setName(42, "schraube_unruh_kloben");
        addDrawable(43, R.drawable.schraube1_minutenradkloben, 0.2484f, 0.3257f);
            setIsScrew(43);
            setName(43, "schraube1_minutenradkloben");
        addDrawable(44, R.drawable.schraube2_minutenradkloben, 0.7525f, 0.8249f);
            setIsScrew(44);
            setName(44, "schraube2_minutenradkloben");
        addDrawable(45, R.drawable.schraube1_gesperr1, 0.6895f, 0.1530f);
            setIsScrew(45);
            setName(45, "schraube1_gesperr1");
        addDrawable(46, R.drawable.schraube2_gesperr1, 0.7640f, 0.1506f);
            setIsScrew(46);
            setName(46, "schraube2_gesperr1");
        addDrawable(47, R.drawable.schraube1_gesperr3, 0.8016f, 0.5974f);
            setIsScrew(47);
            setName(47, "schraube1_gesperr3");
        addDrawable(48, R.drawable.schraube2_gesperr3, 0.8769f, 0.5565f);
            setIsScrew(48);
            setName(48, "schraube2_gesperr3");


        // dummy is reused for many calls, but each add method copies converted indices into a new
        // array, so reassigning dummy later does not change rows already stored.
        int[] dummy = new int[]{R.drawable.schraube_unruh_kloben};
        addElementIsLockedBy(R.drawable.unruhkloben, dummy);
        addElementMustBeBefore(R.drawable.unruhkloben, dummy);

        dummy = new int[]{R.drawable.unruhkloben};
        addElementIsLockedBy(R.drawable.unruhwelle, dummy);
        addElementIsLockedBy(R.drawable.unruh, dummy);
        addElementIsLockedBy(R.drawable.unruhspirale, dummy);
        addElementMustBeBefore(R.drawable.unruhwelle,  dummy);
        addElementMustBeBefore(R.drawable.unruh,  dummy);
        addElementMustBeBefore(R.drawable.unruhspirale,  dummy);
        // The only call that fills element_cannot_be_before_back, giving spiralstift's row the
        // slot of unruhkloben (18).
        addElementCannotBeBefore(R.drawable.spiralstift,  dummy);
        // This replaces the row unruh got two lines above, so unruh's final must-be-before list is
        // {16} (unruhspirale), not {18} (unruhkloben).
        addElementMustBeBefore(R.drawable.unruh,  new int[]{R.drawable.unruhspirale});

        dummy = new int[]{R.drawable.schraube1_ankerkloben,R.drawable.schraube2_ankerkloben};
        addElementIsLockedBy(R.drawable.ankerkloben, dummy);
        addElementMustBeBefore(R.drawable.ankerkloben, dummy);

        dummy = new int[]{R.drawable.ankerkloben};
        addElementMustBeBefore(R.drawable.anker, dummy);
        addElementIsLockedBy(R.drawable.anker, dummy);

        // sekundenrad's rows set here are replaced further down, where both become
        // {sekundenradkloben}, slot 24.
        dummy = new int[]{R.drawable.ankerrad};
        addElementMustBeBefore(R.drawable.sekundenrad, dummy);
        addElementIsLockedBy(R.drawable.sekundenrad, dummy);

            dummy = new int[]{R.drawable.ankerradkloben};
            addElementMustBeBefore(R.drawable.ankerrad, dummy);
            addElementIsLockedBy(R.drawable.ankerrad, dummy);

                dummy = new int[]{R.drawable.schraube_ankerradkloben};
                addElementIsLockedBy(R.drawable.ankerradkloben, dummy);
                addElementMustBeBefore(R.drawable.ankerradkloben, dummy);

        dummy = new int[]{R.drawable.schraube1_minutenradkloben,R.drawable.schraube2_minutenradkloben};
        addElementIsLockedBy(R.drawable.minutenradkloben, dummy);
        addElementMustBeBefore(R.drawable.minutenradkloben, dummy);

        dummy = new int[]{R.drawable.schraube_sekundenradkloben};
        addElementIsLockedBy(R.drawable.sekundenradkloben, dummy);
        addElementMustBeBefore(R.drawable.sekundenradkloben, dummy);

        dummy = new int[]{R.drawable.schraube1_stellungshebel, R.drawable.obere_platine, R.drawable.schraube_aufzugswelle};
        addElementIsLockedBy(R.drawable.stellungshebel, dummy);
        addElementMustBeBefore(R.drawable.stellungshebel, dummy);

        dummy = new int[]{R.drawable.stellungshebel};
        addElementIsLockedBy(R.drawable.schieber1, dummy);
        addElementMustBeBefore(R.drawable.schieber1, dummy);

            dummy = new int[]{R.drawable.minutenradkloben};
            addElementIsLockedBy(R.drawable.schraube1_zifferblatt, dummy);
            addElementMustBeBefore(R.drawable.schraube1_zifferblatt, dummy);

            dummy = new int[]{R.drawable.minutenradkloben};
            addElementIsLockedBy(R.drawable.schraube2_zifferblatt, dummy);
            addElementMustBeBefore(R.drawable.schraube2_zifferblatt, dummy);

        dummy = new int[]{R.drawable.obere_platine};
        addElementIsLockedBy(R.drawable.kronrad1, dummy);
        addElementMustBeBefore(R.drawable.kronrad1, dummy);

        dummy = new int[]{R.drawable.obere_platine};
        addElementIsLockedBy(R.drawable.kronrad2, dummy);
        addElementMustBeBefore(R.drawable.kronrad2, dummy);

        dummy = new int[]{R.drawable.obere_platine, R.drawable.minutenrad, R.drawable.zwischenrad};
        addElementIsLockedBy(R.drawable.federhaus, dummy);
        addElementMustBeBefore(R.drawable.federhaus, dummy);

        // federrad1's rows set here are replaced a few lines down by the three federrad2 screws,
        // slots 32 to 34, which are its final lists.
        dummy = new int[]{R.drawable.federrad2};
        addElementIsLockedBy(R.drawable.federrad1, dummy);
        addElementMustBeBefore(R.drawable.federrad1, dummy);

        dummy = new int[]{R.drawable.federrad4};
        addElementIsLockedBy(R.drawable.federrad3, dummy);
        addElementMustBeBefore(R.drawable.federrad3, dummy);

            dummy = new int[]{R.drawable.schraube1_federrad2, R.drawable.schraube2_federrad2, R.drawable.schraube3_federrad2};
            addElementIsLockedBy(R.drawable.federrad2, dummy);
            addElementMustBeBefore(R.drawable.federrad2, dummy);

            dummy = new int[]{R.drawable.schraube1_federrad2, R.drawable.schraube2_federrad2, R.drawable.schraube3_federrad2};
            addElementIsLockedBy(R.drawable.federrad1, dummy);
            addElementMustBeBefore(R.drawable.federrad1, dummy);

        dummy = new int[]{R.drawable.schraube1_gesperr1, R.drawable.schraube2_gesperr1};
        addElementIsLockedBy(R.drawable.gesperr1, dummy);
        addElementMustBeBefore(R.drawable.gesperr1, dummy);

        dummy = new int[]{R.drawable.gesperr1};
        addElementIsLockedBy(R.drawable.gesperr2, dummy);
        addElementMustBeBefore(R.drawable.gesperr2, dummy);

        dummy = new int[]{R.drawable.schraube1_gesperr3, R.drawable.schraube2_gesperr3};
        addElementIsLockedBy(R.drawable.gesperr3_gespannt, dummy);
        addElementMustBeBefore(R.drawable.gesperr3_gespannt, dummy);

        // The two tables can differ: obere_platine's must-be-before list has gesperr3_gespannt as
        // a fourth entry, which its locked-by list lacks.
        addElementIsLockedBy(R.drawable.obere_platine, new int[]{R.drawable.schraube1_obere_platine, R.drawable.schraube2_obere_platine, R.drawable.schraube3_obere_platine});
        addElementMustBeBefore(R.drawable.obere_platine, new int[]{R.drawable.schraube1_obere_platine, R.drawable.schraube2_obere_platine, R.drawable.schraube3_obere_platine, R.drawable.gesperr3_gespannt});

        dummy = new int[]{R.drawable.minutenradkloben, R.drawable.federrad1, R.drawable.federrad3};
        addElementIsLockedBy(R.drawable.minutenrad, dummy);
        addElementMustBeBefore(R.drawable.minutenrad, dummy);

        dummy = new int[]{ R.drawable.minutenradkloben};
        addElementIsLockedBy(R.drawable.zwischenrad, dummy);
        addElementMustBeBefore(R.drawable.zwischenrad, dummy);

        dummy = new int[]{R.drawable.sekundenradkloben};
        addElementIsLockedBy(R.drawable.sekundenrad, dummy);
        addElementMustBeBefore(R.drawable.sekundenrad, dummy);

        dummy = new int[]{R.drawable.minutenradkloben};
        addElementIsLockedBy(R.drawable.schraube_gehaeuse, dummy);
        addElementMustBeBefore(R.drawable.schraube_gehaeuse, dummy);







    }

    /**
     * Converts each locker's resource id to a slot with findElement and stores the result as the
     * row for id's slot, replacing any earlier row. An unknown locker id is stored as -1, while an
     * unknown target id gives index -1 and throws ArrayIndexOutOfBoundsException.
     */
    private void addElementIsLockedBy(int id, int[] lockers){

        int[] int_Ids = new int[lockers.length];
        for(int i = 0; i<lockers.length;i++){
            int_Ids[i] = findElement(lockers[i]);
        }
        element_is_locked_by_back[findElement(id)] = int_Ids;

    }
    
    /**
     * Same conversion and replace-not-append rule as addElementIsLockedBy, writing into
     * element_must_be_before_back.
     */
    private void addElementMustBeBefore(int id, int[] nextElements){

        int[] int_Ids = new int[nextElements.length];
        for(int i = 0; i<nextElements.length;i++){
            int_Ids[i] = findElement(nextElements[i]);
        }
        element_must_be_before_back[findElement(id)] = int_Ids;

    }
    
    /**
     * Same conversion and replace rule, writing into element_cannot_be_before_back, whose rows are
     * otherwise null.
     */
    private void addElementCannotBeBefore(int id, int[] nextElements){

        int[] int_Ids = new int[nextElements.length];
        for(int i = 0; i<nextElements.length;i++){
            int_Ids[i] = findElement(nextElements[i]);
        }
        element_cannot_be_before_back[findElement(id)] = int_Ids;

    }

    /**
     * Linear scan that returns the first slot holding the given resource id, or -1 if none does.
     * For example, R.drawable.anker gives 1. Because elements_back is only allocated by the
     * constructor, calling this static method before any Elements exists throws
     * NullPointerException.
     */
    public static int findElement(int element_Id){
        for(int i = 0; i< Elements.getElements_back().length; i++){
            if(Elements.getElements_back()[i] == element_Id){
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the resource id and target point for a slot and sets its drawing order to the slot
     * number; it must be called for a part before any link method names that part's resource id.
     */
    private void addDrawable (int index, int resource_id, float x, float y){

        // The fields are static, so these writes through this go to the arrays shared by every
        // instance and every getter.
        this.elements_back[index] = resource_id;
        this.target_points_back[index][0] = x;
        this.target_points_back[index][1] = y;

        this.drawing_order_back[index] = index;

    }



    private void setTargetPoints(int index, float x, float y){
        this.target_points_back[index][0] = x;
        this.target_points_back[index][1] = y;
    }



    private void setName(int index, String name){
        this.names_back[index] = name;
    }
    private  void setTargetAngle(int index, float target_angle){
        this.target_angles_back[index] = target_angle;
    }
    /**
     * Sets only the screw flag; it does not touch screw_locked_back, which keeps its false
     * default.
     */
    private void setIsScrew(int index){

        this.can_screw_back[index] = true;

    }


    /**
     * Turns on the info flag for the slot, which stays false for parts such as stellungshebel that
     * never get this call.
     */
    private void setHasInfo(int index){

        this.has_info_back[index] = true;

    }

    private void setDrawingOrder(int index, int drawing_order){
        this.drawing_order_back[index] = drawing_order;
    }

    private void setRotationSpeed(int index, int speed){
        this.rotation_speed_back[index] = speed;

    }

    private void setRotationAngle(int index, int angle){

        this.rotation_angle_back[index] = angle;

    }


    /**
     * Each getter returns the shared array itself, not a copy, so a caller that changes an element
     * changes it for all users until the constructor runs again.
     */
    public static int[] getElements_back() {
        return elements_back;
    }
    public static String[] getNames_back() {
        return names_back;
    }
    public static int[] getDrawing_order_back() {
        return drawing_order_back;
    }
    public static boolean[] getIs_visible_back() {
        return is_visible_back;
    }
    public static boolean[] getScrew_locked_back() {
        return screw_locked_back;
    }
    public static boolean[] getCan_screw_back() {
        return can_screw_back;
    }
    public static boolean[] getHasInfo_back() {
        return has_info_back;
    }
    public static int[] getRotation_speed_back() {
        return rotation_speed_back;
    }
    /**
     * Rows hold slot indices as produced by findElement, so they index directly into the other
     * arrays; a -1 entry would mean an unregistered resource.
     */
    public static int[][] getElement_is_locked_by_back() {
        return element_is_locked_by_back;
    }
    public static int[][] getElement_must_be_before_back() {
        return element_must_be_before_back;
    }
    public static int[][] getElement_cannot_be_before_back() {
        return element_cannot_be_before_back;
    }
    public static int[] getRotation_angle_back() {
        return rotation_angle_back;
    }
    public static float[][] getTarget_points_back() {
        return target_points_back;
    }
    public static float[][] getStart_points_back() {
        return start_points_back;
    }
    public static float[][] getActual_points_back() {
        return actual_points_back;
    }
    public static float[] getActual_angles_back() {
        return actual_angles_back;
    }
    public static float[] getStart_angles_back() {
        return start_angles_back;
    }
    public static long[] getElement_lost_back() {
        return element_lost_back;
    }
    /**
     * Entries stay -1 for parts without a configured target angle, so readers can tell those parts
     * from ones with a real angle such as 316.21 for anker.
     */
    public static float[] getTarget_angles_back() {
        return target_angles_back;
    }
}
