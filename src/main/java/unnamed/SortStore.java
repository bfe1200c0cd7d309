package unnamed;

import javax.microedition.rms.RecordStore;

public final class SortStore {  
    public RecordStore store ;
   
    public final RecordStore openStore() {
        AnimatedValue.log( "openRecord" );
        try {
            store = RecordStore.openRecordStore( "SORT", true );
        } catch (Exception e) {
             AnimatedValue.logError( "R.oR", e );
        }

        return store;
    }

    final public void closeStore() {
        AnimatedValue.log( "closeRecord" );
        try {
            store.closeRecordStore();
        } catch (Exception e) {
           AnimatedValue.logError( "", e );
        }
    }

}
