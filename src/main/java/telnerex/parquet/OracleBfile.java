/*
 * Defines a protocol buffers message with three optional fields: two text fields, name and
 * dirAlias, and a raw bytes field, blob. It also holds the descriptor plumbing that lets the
 * protobuf runtime reflect over the message. A static block at the end builds the file descriptor
 * from an embedded serialized form, then fills in the message descriptor and field accessor table
 * that getDescriptor and internalGetFieldAccessorTable return. Messages are built through
 * BfileInfo.Builder and read through PARSER, which drives the stream-parsing constructor. Each
 * field's presence is one bit in bitField0_, and serialization writes only fields whose bit is
 * set, followed by any unknown fields kept from parsing.
 */
package telnerex.parquet;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * The private constructor means this class is never instantiated; it only groups the message type,
 * its view interface and the shared descriptors.
 */
public final class OracleBfile {
	private OracleBfile() {
	}

	/**
	 * The schema declares no extensions, so registering adds nothing to the registry.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Instances do not change after creation and come from three sources: the Builder, the
	 * stream-parsing constructor or the static default instance.
	 */
	public static final class BfileInfo extends GeneratedMessage implements BfileInfoOrBuilder {

		/**
		 * Used by Builder.buildPartial, which then copies field values and presence bits into the
		 * new instance itself.
		 */
		private BfileInfo(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		/**
		 * Used only for the default instance; the static block calls initFields afterwards so its
		 * fields hold empty values rather than null.
		 */
		private BfileInfo(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		/**
		 * Shared instance with every field empty and every presence bit clear; Builder.mergeFrom
		 * returns at once when handed it.
		 */
		private static final BfileInfo defaultInstance;

		public static BfileInfo getDefaultInstance() {
			return defaultInstance;
		}

		public BfileInfo getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		/**
		 * Reads tags until it gets tag 0 (end of input) or parseUnknownField returns false
		 * (end-group tag). A tag is the field number shifted left three bits, OR'd with the wire
		 * type, so 10 is field 1, 18 is field 2 and 26 is field 3, all length-delimited. Any other
		 * tag is kept in unknownFields, and a field number seen twice keeps the later value.
		 */
		private BfileInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Defaults must be in place before reading, because any field missing from the input
			// keeps them.
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					default: {
						if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
					case 10: {
						// Text is stored as raw ByteString here; getName decodes it to UTF-8 only
						// when first asked.
						this.bitField0_ |= 0x00000001;
						this.name_ = input.readBytes();
						break;
					}
					case 18: {
						this.bitField0_ |= 0x00000002;
						this.dirAlias_ = input.readBytes();
						break;
					}
					case 26: {
						this.bitField0_ |= 0x00000004;
						this.blob_ = input.readBytes();
						break;
					}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Attaches the partly filled message so callers such as Builder.mergeFrom can
				// still merge what was read before the error.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				// Runs on failure too, so an unfinished message also carries the unknown fields
				// seen so far.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return OracleBfile.internal_static_cvparquet_pb_BfileInfo_descriptor;
		}

		/**
		 * Binds the reflection table to the accessor methods of this class and its Builder on
		 * first use; the table itself is created in the outer static block.
		 */
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return OracleBfile.internal_static_cvparquet_pb_BfileInfo_fieldAccessorTable
					.ensureFieldAccessorsInitialized(BfileInfo.class, Builder.class);
		}

		/**
		 * Every call builds a new message through the stream constructor; the parseFrom and
		 * parseDelimitedFrom helpers below all delegate here.
		 */
		public static Parser<BfileInfo> PARSER = new AbstractParser<BfileInfo>() {
			public BfileInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new BfileInfo(input, extensionRegistry);
			}
		};

		@Override
		public Parser<BfileInfo> getParserForType() {
			return PARSER;
		}

		/**
		 * Presence bits are 0x1 for name, 0x2 for dirAlias and 0x4 for blob. A getter returns the
		 * stored value whether or not its bit is set, so an unset field reads as empty.
		 */
		private int bitField0_;

		public static final int NAME_FIELD_NUMBER = 1;
		/**
		 * Holds either a String or a ByteString; the getters convert between the two and cache the
		 * converted form.
		 */
		private Object name_;

		public boolean hasName() {
			return ((this.bitField0_ & 0x00000001) == 0x00000001);
		}

		/**
		 * Decodes the bytes each time, and replaces them with the String only when they are valid
		 * UTF-8. Invalid input is therefore decoded again on every call, while getNameBytes keeps
		 * returning the original bytes unchanged.
		 */
		public String getName() {
			Object ref = this.name_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					this.name_ = s;
				}
				return s;
			}
		}

		/**
		 * Encodes a stored String once and caches the bytes, so writeTo and getSerializedSize can
		 * call this repeatedly without encoding again.
		 */
		public ByteString getNameBytes() {
			Object ref = this.name_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.name_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int DIRALIAS_FIELD_NUMBER = 2;
		private Object dirAlias_;

		public boolean hasDirAlias() {
			return ((this.bitField0_ & 0x00000002) == 0x00000002);
		}

		/**
		 * Uses the same String/ByteString caching as getName, including keeping the bytes when
		 * they are not valid UTF-8.
		 */
		public String getDirAlias() {
			Object ref = this.dirAlias_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					this.dirAlias_ = s;
				}
				return s;
			}
		}

		public ByteString getDirAliasBytes() {
			Object ref = this.dirAlias_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.dirAlias_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int BLOB_FIELD_NUMBER = 3;
		private ByteString blob_;

		public boolean hasBlob() {
			return ((this.bitField0_ & 0x00000004) == 0x00000004);
		}

		public ByteString getBlob() {
			return this.blob_;
		}

		/**
		 * Sets empty values without touching presence bits; called by the parsing constructor and
		 * for the default instance.
		 */
		private void initFields() {
			this.name_ = "";
			this.dirAlias_ = "";
			this.blob_ = ByteString.EMPTY;
		}

		/**
		 * -1 means not yet computed. The message has no required fields, so the check always ends
		 * at true and caches 1.
		 */
		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1)
				return (isInitialized == 1);

			this.memoizedIsInitialized = 1;
			return true;
		}

		/**
		 * Calls getSerializedSize first so the size is memoized before writing. Fields go out in
		 * field-number order, each only if its presence bit is set, then the unknown fields.
		 */
		public void writeTo(CodedOutputStream output) throws java.io.IOException {
			getSerializedSize();
			if ((this.bitField0_ & 0x00000001) == 0x00000001) {
				output.writeBytes(1, getNameBytes());
			}
			if ((this.bitField0_ & 0x00000002) == 0x00000002) {
				output.writeBytes(2, getDirAliasBytes());
			}
			if ((this.bitField0_ & 0x00000004) == 0x00000004) {
				output.writeBytes(3, this.blob_);
			}
			getUnknownFields().writeTo(output);
		}

		/**
		 * Computed once and cached; the message fields do not change after construction, so the
		 * cached value stays valid.
		 */
		private int memoizedSerializedSize = -1;

		/**
		 * Each present field costs a one-byte tag, a varint length and its bytes. For example,
		 * name "abc" alone gives 1 + 1 + 3 = 5 bytes, plus the size of any unknown fields.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if ((this.bitField0_ & 0x00000001) == 0x00000001) {
				size += CodedOutputStream.computeBytesSize(1, getNameBytes());
			}
			if ((this.bitField0_ & 0x00000002) == 0x00000002) {
				size += CodedOutputStream.computeBytesSize(2, getDirAliasBytes());
			}
			if ((this.bitField0_ & 0x00000004) == 0x00000004) {
				size += CodedOutputStream.computeBytesSize(3, this.blob_);
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		public static BfileInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static BfileInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static BfileInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static BfileInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static BfileInfo parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static BfileInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * The delimited forms first read a varint length prefix, so several messages can follow
		 * each other on one stream; the plain forms consume the whole input as one message.
		 */
		public static BfileInfo parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static BfileInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static BfileInfo parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static BfileInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Starts a builder holding the prototype's set fields and its unknown fields.
		 */
		public static Builder newBuilder(BfileInfo prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Creates a builder tied to a parent builder, which onChanged then notifies when this
		 * message sits inside another message being built.
		 */
		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			return new Builder(parent);
		}

		/**
		 * Mutable counterpart of BfileInfo: setters set presence bits and call onChanged.
		 * buildPartial copies the current field references into a new BfileInfo, and since setters
		 * replace those references, later edits to the builder do not alter messages already
		 * built.
		 */
		public static final class Builder extends GeneratedMessage.Builder<Builder> implements BfileInfoOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return OracleBfile.internal_static_cvparquet_pb_BfileInfo_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return OracleBfile.internal_static_cvparquet_pb_BfileInfo_fieldAccessorTable
						.ensureFieldAccessorsInitialized(BfileInfo.class, Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (OracleBfile.BfileInfo.alwaysUseFieldBuilders)
					;
			}

			private static Builder create() {
				return new Builder();
			}

			/**
			 * The masks -2, -3 and -5 are ~0x1, ~0x2 and ~0x4, so each field's presence bit is
			 * cleared as its value returns to empty.
			 */
			public Builder clear() {
				super.clear();
				this.name_ = "";
				this.bitField0_ &= -2;
				this.dirAlias_ = "";
				this.bitField0_ &= -3;
				this.blob_ = ByteString.EMPTY;
				this.bitField0_ &= -5;
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return OracleBfile.internal_static_cvparquet_pb_BfileInfo_descriptor;
			}

			public OracleBfile.BfileInfo getDefaultInstanceForType() {
				return OracleBfile.BfileInfo.getDefaultInstance();
			}

			/**
			 * isInitialized always returns true for this message, so build behaves like
			 * buildPartial.
			 */
			public OracleBfile.BfileInfo build() {
				OracleBfile.BfileInfo result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			/**
			 * Carries over only the presence bits that are set, but copies values regardless, so
			 * an unset field still passes its empty default.
			 */
			public OracleBfile.BfileInfo buildPartial() {
				OracleBfile.BfileInfo result = new OracleBfile.BfileInfo(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x00000001) == 0x00000001) {
					to_bitField0_ |= 0x00000001;
				}
				result.name_ = this.name_;
				if ((from_bitField0_ & 0x00000002) == 0x00000002) {
					to_bitField0_ |= 0x00000002;
				}
				result.dirAlias_ = this.dirAlias_;
				if ((from_bitField0_ & 0x00000004) == 0x00000004) {
					to_bitField0_ |= 0x00000004;
				}
				result.blob_ = this.blob_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			/**
			 * A BfileInfo takes the typed path below; any other message goes through the
			 * superclass's reflective merge.
			 */
			public Builder mergeFrom(Message other) {
				if (other instanceof OracleBfile.BfileInfo) {
					return mergeFrom((OracleBfile.BfileInfo) other);
				}
				super.mergeFrom(other);
				return this;
			}

			/**
			 * Overwrites only the fields set in other and leaves the rest alone. For example,
			 * merging a message with only dirAlias set into a builder holding name "a" keeps name
			 * "a". Text is copied in whatever form, String or ByteString, that other currently
			 * holds.
			 */
			public Builder mergeFrom(OracleBfile.BfileInfo other) {
				if (other == OracleBfile.BfileInfo.getDefaultInstance())
					return this;
				if (other.hasName()) {
					this.bitField0_ |= 0x00000001;
					this.name_ = other.name_;
					onChanged();
				}
				if (other.hasDirAlias()) {
					this.bitField0_ |= 0x00000002;
					this.dirAlias_ = other.dirAlias_;
					onChanged();
				}
				if (other.hasBlob()) {
					setBlob(other.getBlob());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return true;
			}

			/**
			 * If parsing fails partway, the partial message is still merged before the exception
			 * propagates, so the builder keeps every field read up to the error.
			 */
			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				BfileInfo parsedMessage = null;
				try {
					parsedMessage = OracleBfile.BfileInfo.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (BfileInfo) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;

			private Object name_ = "";

			public boolean hasName() {
				return ((this.bitField0_ & 0x00000001) == 0x00000001);
			}

			/**
			 * Unlike the message's getName, the builder caches the decoded String even when the
			 * bytes are not valid UTF-8.
			 */
			public String getName() {
				Object ref = this.name_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.name_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getNameBytes() {
				Object ref = this.name_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.name_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			/**
			 * Rejecting null keeps name_ always a String or ByteString, which the getters cast
			 * without checking.
			 */
			public Builder setName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000001;
				this.name_ = value;
				onChanged();
				return this;
			}

			public Builder clearName() {
				this.bitField0_ &= -2;
				// Resets to the default instance's value, which is the empty string.
				this.name_ = OracleBfile.BfileInfo.getDefaultInstance().getName();
				onChanged();
				return this;
			}

			/**
			 * Stores the bytes without UTF-8 validation; they are decoded only when getName is
			 * called.
			 */
			public Builder setNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000001;
				this.name_ = value;
				onChanged();
				return this;
			}

			private Object dirAlias_ = "";

			public boolean hasDirAlias() {
				return ((this.bitField0_ & 0x00000002) == 0x00000002);
			}

			public String getDirAlias() {
				Object ref = this.dirAlias_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.dirAlias_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getDirAliasBytes() {
				Object ref = this.dirAlias_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.dirAlias_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			/**
			 * Same null check and presence handling as setName, using bit 0x2.
			 */
			public Builder setDirAlias(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000002;
				this.dirAlias_ = value;
				onChanged();
				return this;
			}

			public Builder clearDirAlias() {
				this.bitField0_ &= -3;
				this.dirAlias_ = OracleBfile.BfileInfo.getDefaultInstance().getDirAlias();
				onChanged();
				return this;
			}

			public Builder setDirAliasBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000002;
				this.dirAlias_ = value;
				onChanged();
				return this;
			}

			private ByteString blob_ = ByteString.EMPTY;

			public boolean hasBlob() {
				return ((this.bitField0_ & 0x00000004) == 0x00000004);
			}

			public ByteString getBlob() {
				return this.blob_;
			}

			public Builder setBlob(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000004;
				this.blob_ = value;
				onChanged();
				return this;
			}

			/**
			 * Mask -5 is ~0x4, which clears only blob's presence bit.
			 */
			public Builder clearBlob() {
				this.bitField0_ &= -5;
				this.blob_ = OracleBfile.BfileInfo.getDefaultInstance().getBlob();
				onChanged();
				return this;
			}
		}

		static {
			// The no-init constructor does no parsing; initFields then fills empty values, and
			// every presence bit stays 0.
			defaultInstance = new BfileInfo(true);
			defaultInstance.initFields();
		}
	}

	/**
	 * Read-only view shared by BfileInfo and its Builder, so code can read fields from either one.
	 */
	public static interface BfileInfoOrBuilder extends MessageOrBuilder {
		public abstract boolean hasName();

		public abstract String getName();

		public abstract ByteString getNameBytes();

		public abstract boolean hasDirAlias();

		public abstract String getDirAlias();

		public abstract ByteString getDirAliasBytes();

		public abstract boolean hasBlob();

		public abstract ByteString getBlob();
	}

	/**
	 * Assigned once, by the static block below, when this class is loaded.
	 */
	private static Descriptors.Descriptor internal_static_cvparquet_pb_BfileInfo_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_cvparquet_pb_BfileInfo_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	static {
		// Serialized schema for the message; it must agree with the field numbers and wire types
		// that the parsing constructor and writeTo use.
		String[] descriptorData = { "\n\021OracleBfile.proto\022\fcvparquet_pb\"9\n\tBfi"
				+ "leInfo\022\f\n\004name\030\001 \001(\t\022\020\n\bdirAlias\030\002 \001(\t\022\f" + "\n\004blob\030\003 \001(\014B\023\n\021commvault.parquet" };

		// Called by the runtime once the descriptor is built. It stores the root, takes the first
		// message type, and pairs it with the accessor name stems that the reflection table uses
		// to find methods such as getName and hasName.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				OracleBfile.descriptor = root;
				OracleBfile.internal_static_cvparquet_pb_BfileInfo_descriptor = OracleBfile
						.getDescriptor().getMessageTypes().get(0);
				OracleBfile.internal_static_cvparquet_pb_BfileInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						OracleBfile.internal_static_cvparquet_pb_BfileInfo_descriptor,
						new String[] { "Name", "DirAlias", "Blob" });

				// No extension registry is returned because the schema declares no extensions.
				return null;
			}
		};
		// An empty dependency array is passed, so the schema can refer to no types from other
		// protobuf files.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
				assigner);
	}
}
