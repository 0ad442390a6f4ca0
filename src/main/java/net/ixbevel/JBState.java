/*
 * Groups int counters with prefetch and delay statistics; it has no methods and every field starts
 * at zero.
 */
package net.ixbevel;

class JBState {
	
    int frame_size;
    
    int size;
    int avg_burst;
    int burst;
    int lost;
    int empty;
    int discard;
    
    int prefetch;
    int max_prefetch;
    int min_prefetch;
    
    int avg_delay;
    int max_delay;
    int min_delay;
    int dev_delay;
}
