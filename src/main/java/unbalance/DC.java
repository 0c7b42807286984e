package unbalance;

/**
 * App.init calls DC.init() once while the core is set up; nothing else of it is used.
 */
class DC {
    static void init() {}
}
