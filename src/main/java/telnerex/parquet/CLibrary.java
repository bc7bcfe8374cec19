package telnerex.parquet;

import com.sun.jna.Library;

/**
 * 
 * Interface for libc functions needed to change file permissions. These
 * are implemented using the Java Native Access (JNA) libraries.
 * 
 */
interface CLibrary extends Library {
    /**
     * Maps libc chmod, which returns 0 on success and -1 on failure.
     */
    int chmod( String path, int mode );
    int umask( int mask );
}
