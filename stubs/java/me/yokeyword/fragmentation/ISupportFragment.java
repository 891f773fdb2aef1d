// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry here serves: the type the
// start methods take.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
