package com.alvino.sentinel;

/**
 * Walks the options of a command line. An argument that starts with '-' is an
 * option; it is reported as the known option that its text after the dashes
 * names (without case), or as typed when it names none. Its argument is the
 * next argument unless that is an option too.
 */
public final class OptionsParser
{
	private final String[] args;
	private final String[] options;
	private int index;
	private String argument;

	public OptionsParser( String[] args, String[] options )
	{
		this.args = args;
		this.options = options;
	}

	/**
	 * @return True if another option follows.
	 */
	public boolean hasNext()
	{
		while ( index < args.length && !isOption( args[index] ) ) index++;
		return index < args.length;
	}

	/**
	 * @return The next option, or null when there is none.
	 */
	public String getNextOption()
	{
		if ( !hasNext() ) return null;
		String option = args[index++];
		argument = ( index < args.length && !isOption( args[index] ) ) ? args[index] : null;

		String name = option.replaceFirst( "^-+", "" );
		for ( String known : options )
		{
			if ( known.equalsIgnoreCase( name ) ) return known;
		}
		return option;
	}

	/**
	 * @return The argument of the last option, or null when it has none.
	 */
	public String getOptionArgument()
	{
		return argument;
	}

	private static boolean isOption( String arg )
	{
		return arg.startsWith( "-" );
	}
}
