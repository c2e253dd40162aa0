/*
 * Loads YAML from a stream or a string into plain Java objects with SnakeYAML. Each call builds a
 * new loader from DocumentOptions, or from the defaults when the options are null.
 * YamlCanonicalTableFactory reuses toYaml, so both follow the same limits.
 */
package org.zalmerel.document;

import java.io.InputStream;
import java.util.Objects;

import org.zalmerel.exception.UnmarshalException;
import org.zalmerel.factory.UnmarshalTypeFactory;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML-specific implementation of
 * {@link UnmarshalTypeFactory.UnmarshalTypeFactoryComposite} applying explicit
 * document safety options.
 */
public final class YamlUnmarshalFactory implements UnmarshalTypeFactory.UnmarshalTypeFactoryComposite.ConfigurableUnmarshalTypeFactoryComposite<Object, String, InputStream, DocumentOptions> {

	private static final DocumentOptions DEFAULT_OPTIONS = DocumentOptions.builder().build();

	@Override
	public Object fromMarshaled(InputStream aYamlStream, DocumentOptions aOptions) throws UnmarshalException {
		try {
			return toYaml(aOptions).load(Objects.requireNonNull(aYamlStream, "yamlStream"));
		}
		catch (YAMLException e) {
			throw new UnmarshalException("Cannot unmarshal YAML document!", e);
		}
	}

	@Override
	public Object toUnmarshaled(String aYamlDocument, DocumentOptions aOptions) throws UnmarshalException {
		try {
			return toYaml(aOptions).load(Objects.requireNonNull(aYamlDocument, "yamlDocument"));
		}
		catch (YAMLException e) {
			throw new UnmarshalException("Cannot unmarshal YAML document!", e);
		}
	}

	/**
	 * Copies the duplicate-key, recursive-key, alias, nesting and length settings into a fresh
	 * LoaderOptions, applying the document length limit as a code point limit. SafeConstructor
	 * builds only standard YAML types such as maps, lists and scalars, not arbitrary classes.
	 */
	static Yaml toYaml(DocumentOptions aOptions) {
		final DocumentOptions theDocumentOptions = aOptions != null ? aOptions : DEFAULT_OPTIONS;
		final LoaderOptions theLoaderOptions = new LoaderOptions();
		theLoaderOptions.setAllowDuplicateKeys(theDocumentOptions.isDuplicateKeysAllowed());
		theLoaderOptions.setAllowRecursiveKeys(theDocumentOptions.isRecursiveKeysAllowed());
		theLoaderOptions.setMaxAliasesForCollections(theDocumentOptions.getAliasesLimit());
		theLoaderOptions.setNestingDepthLimit(theDocumentOptions.getNestingDepthLimit());
		theLoaderOptions.setCodePointLimit(theDocumentOptions.getDocumentLengthLimit());
		return new Yaml(new SafeConstructor(theLoaderOptions));
	}
}
