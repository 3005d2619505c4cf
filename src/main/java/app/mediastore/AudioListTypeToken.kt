package app.mediastore

import com.fenvaro.videoeditor.vo.Audio
import com.google.gson.reflect.TypeToken

// Keeps the generic List<Audio> type for Gson deserialization.
internal class AudioListTypeToken : TypeToken<List<Audio>>()
