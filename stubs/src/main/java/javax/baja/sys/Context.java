// Stand-in for the host framework's javax.baja.sys.Context: written from the project's calls.
package javax.baja.sys;

/**
 * The real Context also gives the user and the language; this stub carries facets only.
 */
public interface Context
{
	BFacets getFacets();

	BObject getFacet(String name);
}
