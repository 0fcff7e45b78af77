/*
 * Holds one app-wide language code in Compose state and turns it into a bundle of UI strings for
 * eight languages. SW and EN are full bundles that set every field by name, while FR, AR, ES, PT,
 * HI and ZH are made with EN.copy, so any field they do not name keeps its English text. Reading
 * `current` runs a `when` on currentCode each time, and any code not listed there resolves to SW.
 * categoryLabel builds on `current` to turn fixed category keys into display labels. Assigning
 * currentCode is the only call needed to switch languages; composables that read `current` during
 * composition recompose after that write.
 */
package com.example.ui.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A singleton, so the selected code and the eight bundles are shared across the whole process
 * rather than held per screen. The bundles are built once, when the object is first used, and are
 * only read after that.
 */
object AppStrings {
    /**
     * Backed by mutableStateOf through the getValue/setValue delegates, so a composable that reads
     * this value, directly or through `current` or categoryLabel, is recomposed when it is
     * assigned. It starts as "sw". Nothing checks what is assigned, so a code with no branch in
     * `current` is still stored as is. For example, with "de" stored, `current` returns SW, but
     * categoryLabel's Swahili check is false, so the screen mixes Swahili genre labels with the
     * English "🇹🇷 Turkish".
     */
    var currentCode by mutableStateOf("sw")

    /**
     * Each entry passes three strings by position: a code, the language's own name, and a flag
     * emoji. The codes here are not linked to the `when` in `current`. A new entry also needs its
     * own branch and bundle there, or choosing it will show SW text. The list order is simply the
     * order of the declarations.
     */
    val supportedLanguages = listOf(
        SupportedLanguage("sw", "Kiswahili", "🇹🇿"),
        SupportedLanguage("en", "English", "🇺🇸"),
        SupportedLanguage("fr", "Français", "🇫🇷"),
        SupportedLanguage("ar", "العربية", "🇸🇦"),
        SupportedLanguage("es", "Español", "🇪🇸"),
        SupportedLanguage("pt", "Português", "🇵🇹"),
        SupportedLanguage("hi", "हिन्दी", "🇮🇳"),
        SupportedLanguage("zh", "中文 (简体)", "🇨🇳")
    )

    /**
     * The Swahili bundle sets every constructor parameter by name and is also what `current`
     * returns for the `else` branch, so it is the default both at startup and for unknown codes.
     * The two legal texts are raw strings passed through trimIndent, which removes the shared
     * leading indentation and the blank first and last lines. The result therefore begins at the
     * "1." heading and keeps the blank lines between sections as paragraph breaks. Source
     * indentation inside the quotes can be changed freely as long as every line shares it.
     */
    private val SW = LocalizedAppStrings(
        home = "Nyumbani",
        downloads = "Vipakuliwa",
        myList = "Orodha Yangu",
        settings = "Mipangilio",
        searchPlaceholder = "Tafuta filamu, series, wahusika...",
        searchTitle = "Tafuta Filamu",
        searchHint = "Andika jina la filamu yoyote kuanza kutafuta...",
        noSearchResults = "Hakuna filamu iliyopatikana kwa utafutaji huu",
        notificationsTitle = "Taarifa & Masasisho",
        markAllRead = "Soma Zote",
        noNotifications = "Hakuna taarifa mpya kwa sasa",
        statusNew = "MPYA",
        statusReady = "IMEKAMILIKA",
        filterAll = "Zote",
        continueWatching = "Endelea Kutazama",
        top10Today = "10 Bora Leo 🔥",
        trendingNow = "Zinazovuma Sasa",
        newReleases = "Matoleo Mapya",
        genreAction = "Action",
        genreComedy = "Vichekesho",
        genreDrama = "Tamthilia",
        genreHorror = "Kutisha",
        genreSciFi = "Sayansi (Sci-Fi)",
        genreRomance = "Mapenzi",
        genreAnimation = "Katuni",
        seeAll = "Ona Zote",
        play = "Cheza",
        pause = "Sitisha",
        download = "Pakua",
        retry = "Jaribu Tena",
        loadFailed = "Imeshindikana Kupakia Filamu",
        pleaseCheckInternet = "Tafadhali angalia mtandao wako kisha jaribu tena.",
        streamingServers = "Chagua Seva (Servers):",
        movieType = "Filamu (Movie)",
        tvSeriesType = "Msimu (Series)",
        seasonLabel = "Msimu",
        episodeLabel = "Sehemu",
        movieDescription = "Muhtasari wa Filamu",
        noDescription = "Hakuna muhtasari kwa sasa.",
        moreLikeThis = "Filamu Zinazofanana",
        pipBtn = "PiP",
        fullscreenBtn = "Skrini Nzima",
        selectVideoSizeTitle = "Chagua Ukubwa wa Video",
        calculatingStreamSizes = "Inapima ukubwa halisi wa filamu...",
        streamSizeVerified = "Ukubwa halisi umethibitishwa (Bila Security Check)",
        startDownloadBtn = "Anza Kupakua Sasa",
        cancelBtn = "Ghairi",
        closeBtn = "Funga",
        downloadStarted = "Upakuaji umeanza! Angalia ukurasa wa Vipakuliwa.",
        downloadsDesc = "Tazama na simamia filamu ulizopakua kwenye simu yako",
        downloadingTab = "Inapakua",
        completedTab = "Zilizokamilika",
        noActiveDownload = "Hakuna filamu inayopakuliwa kwa sasa",
        noActiveDownloadDesc = "Fungua filamu yoyote kisha bonyeza Pakua ili kuchagua ukubwa unaotaka.",
        noCompletedDownloads = "Bado haujapakua filamu yoyote",
        noCompletedDownloadsDesc = "Filamu zote zilizokamilika zitahifadhiwa hapa ili utazame bila intaneti.",
        resume = "Endelea",
        deleteBtn = "Futa",
        saveToPhone = "Hifadhi Simu",
        saved = "Imehifadhiwa",
        myListTitle = "Orodha Yangu",
        myListDesc = "Filamu ulizohifadhi kwa ajili ya kutazama baadaye",
        myListEmptyTitle = "Orodha yako bado ni tupu",
        myListEmptyDesc = "Unapotazama filamu, bonyeza alama ya Bookmark kuihifadhi hapa.",
        discoverMoviesBtn = "Vinjari Filamu Sasa",
        settingsTitle = "Mipangilio",
        playbackQuality = "Ubora wa Video",
        defaultQuality = "Ubora Chaguo-msingi",
        downloadsSection = "Upakuaji wa Filamu",
        wifiOnlySetting = "Pakua kwa Wi-Fi Pekee",
        wifiOnlyDescTrue = "Inazuia kutumia bando la simu wakati wa kupakua",
        wifiOnlyDescFalse = "Inaruhusu kupakua kwa Wi-Fi na data ya simu",
        storageLocation = "Mahali pa Kuhifadhi",
        storageAndCache = "Hifadhi na Cache",
        clearCache = "Safisha Cache ya App",
        cacheCurrentSize = "Ukubwa wa sasa:",
        cacheClearedSuccess = "Cache imesafishwa kikamilifu!",
        appAppearance = "Muonekano wa App",
        darkModeTitle = "Mandhari Meusi (Dark Mode)",
        darkModeDescTrue = "Mandhari Meusi ya Cinema (Imewashwa)",
        darkModeDescFalse = "Mandhari Angavu ya Mchana (Light Mode)",
        appLanguage = "Lugha ya App",
        changeLanguageBtn = "Badilisha Lugha",
        choosePreferredLanguage = "Chagua Lugha ya App",
        privacyAndTerms = "Sera na Faragha",
        privacyPolicyTitle = "Sera ya Faragha (Privacy Policy)",
        privacyPolicyDesc = "Jinsi tunavyolinda taarifa na usalama wa kifaa chako",
        privacyPolicyText = """
            1. UKUSANYAJI WA TAARIFA
            TechBoy TV haihitaji taarifa zako binafsi za siri (kama namba ya kadi ya benki au anwani ya makazi) ili kutazama filamu. Tunahifadhi tu mapendeleo yako ya ndani ya kifaa kama Lugha, Mandhari (Dark/Light Mode), Orodha Yangu (Watchlist), na maendeleo ya filamu unazotazama.
            
            2. HIFADHI NA VIPAKULIWA
            Ruhusa ya kuhifadhi inatumika pekee kuhifadhi filamu ulizochagua kupakua kwenye kabrasha la Movies/TechboyTV ndani ya simu yako ili uweze kutazama bila mtandao (offline).
            
            3. USALAMA NA FARAGHA
            Hatufuatilii mawasiliano yako binafsi wala hatuuzi taarifa zozote za mtumiaji kwa wahusika wa nje. Unaweza kufuta historia ya utafutaji na cache wakati wowote kupitia ukurasa huu wa Mipangilio.
            
            4. MAUDHUI YA NJE
            Maelezo ya filamu na picha za mabango yanatolewa kupitia hifadhidata za umma za filamu. TechBoy TV haihifadhi faili zenye hakimiliki kwenye seva zake binafsi.
        """.trimIndent(),
        termsOfUseTitle = "Masharti ya Matumizi (Terms of Use)",
        termsOfUseDesc = "Kanuni na mwongozo wa matumizi ya TechBoy TV",
        termsOfUseText = """
            1. MATUMIZI BINAFSI
            Programu ya TechBoy TV imetengenezwa kwa matumizi binafsi ya burudani pekee. Hairuhusiwi kuuza au kusambaza upya maudhui kwa matumizi ya kibiashara.
            
            2. Uunganisho wa Mtandao
            Utazamaji wa filamu mubashara na upakuaji unahitaji muunganisho wa intaneti. Gharama za data zinategemea mtoa huduma wako wa mtandao.
            
            3. MASASISHO YA PROGRAMU
            Tunaendelea kuboresha programu mara kwa mara ili kuongeza kasi, ubora wa video, na ulinzi wa mtumiaji.
        """.trimIndent(),
        appInfoUpdates = "Kuhusu App & Masasisho",
        checkForUpdates = "Kagua Masasisho Mapya",
        checkForUpdatesDesc = "Angalia kama kuna toleo jipya la TechBoy TV",
        checkingForUpdates = "Inakagua toleo jipya...",
        appVersion = "Toleo la Programu",
        shareApp = "Shirikisha Marafiki",
        shareAppDesc = "Tuma kiungo cha TechBoy TV kwa marafiki zako"
    )

    /**
     * The English bundle sets every field and is the base of all six copies below. Editing a field
     * here also changes that field in every copy that does not name it. For example, none of FR,
     * AR, ES, PT, HI or ZH names noDescription, so all six show "No synopsis available right now."
     * Likewise, none of them names privacyPolicyText or termsOfUseText, so those two long texts
     * appear in English in every language except Swahili.
     */
    private val EN = LocalizedAppStrings(
        home = "Home",
        downloads = "Downloads",
        myList = "My List",
        settings = "Settings",
        searchPlaceholder = "Search movies, series, genres...",
        searchTitle = "Search Movies",
        searchHint = "Type any movie title above to search worldwide...",
        noSearchResults = "No movies found matching your search",
        notificationsTitle = "Notifications",
        markAllRead = "Mark all read",
        noNotifications = "You're all caught up!",
        statusNew = "NEW",
        statusReady = "READY",
        filterAll = "All",
        continueWatching = "Continue Watching",
        top10Today = "Top 10 Today 🔥",
        trendingNow = "Trending Now",
        newReleases = "New Releases",
        genreAction = "Action",
        genreComedy = "Comedy",
        genreDrama = "Drama",
        genreHorror = "Horror",
        genreSciFi = "Sci-Fi",
        genreRomance = "Romance",
        genreAnimation = "Animation",
        seeAll = "See All",
        play = "Play",
        pause = "Pause",
        download = "Download",
        retry = "Retry",
        loadFailed = "Failed to Load Movies",
        pleaseCheckInternet = "Please check your internet connection and try again.",
        streamingServers = "Streaming Servers:",
        movieType = "Movie",
        tvSeriesType = "TV Series",
        seasonLabel = "Season",
        episodeLabel = "Episode",
        movieDescription = "Storyline",
        noDescription = "No synopsis available right now.",
        moreLikeThis = "More Like This",
        pipBtn = "PiP",
        fullscreenBtn = "Fullscreen",
        selectVideoSizeTitle = "Select Video File Size",
        calculatingStreamSizes = "Calculating exact stream sizes...",
        streamSizeVerified = "Exact stream resolutions verified (Instant Download)",
        startDownloadBtn = "Download Now",
        cancelBtn = "Cancel",
        closeBtn = "Close",
        downloadStarted = "Download started! Check the Downloads tab.",
        downloadsDesc = "Watch and manage movies saved on your device",
        downloadingTab = "Downloading",
        completedTab = "Completed",
        noActiveDownload = "No active downloads right now",
        noActiveDownloadDesc = "Open any movie and tap Download to choose your preferred file size.",
        noCompletedDownloads = "No downloaded movies yet",
        noCompletedDownloadsDesc = "Completed downloads appear here for offline playback anytime.",
        resume = "Resume",
        deleteBtn = "Delete",
        saveToPhone = "Save to Phone",
        saved = "Saved",
        myListTitle = "My List",
        myListDesc = "Movies bookmarked to watch later",
        myListEmptyTitle = "Your watchlist is empty",
        myListEmptyDesc = "Tap the Bookmark icon on any movie to save it here.",
        discoverMoviesBtn = "Browse Movies",
        settingsTitle = "Settings",
        playbackQuality = "Playback Quality",
        defaultQuality = "Default Video Quality",
        downloadsSection = "Downloads",
        wifiOnlySetting = "Download over Wi-Fi Only",
        wifiOnlyDescTrue = "Prevents mobile data usage when downloading",
        wifiOnlyDescFalse = "Allows downloads on both Wi-Fi and mobile data",
        storageLocation = "Storage Location",
        storageAndCache = "Storage & Cache",
        clearCache = "Clear App Cache",
        cacheCurrentSize = "Current size:",
        cacheClearedSuccess = "App cache cleared successfully!",
        appAppearance = "Appearance",
        darkModeTitle = "Dark Mode",
        darkModeDescTrue = "Cinema Dark Theme (Enabled)",
        darkModeDescFalse = "Clean Light Theme (Enabled)",
        appLanguage = "Language",
        changeLanguageBtn = "App Language",
        choosePreferredLanguage = "Choose App Language",
        privacyAndTerms = "Privacy & Legal",
        privacyPolicyTitle = "Privacy Policy",
        privacyPolicyDesc = "How we protect your data and device privacy",
        privacyPolicyText = """
            1. DATA COLLECTION
            TechBoy TV respects your privacy and does not collect sensitive personal data. Your preferences such as Language, Theme (Dark/Light Mode), Watchlist, and Watch Progress are stored locally on your device.
            
            2. STORAGE & OFFLINE DOWNLOADS
            Storage access is strictly used to save movies you explicitly download into your device's Movies/TechboyTV folder for offline viewing.
            
            3. SECURITY & USER CONTROL
            We never sell or share user data with third-party advertisers. You can clear your cache and local history at any time in Settings.
            
            4. CONTENT DISCLAIMER
            Movie metadata and artwork are provided via public movie databases. TechBoy TV does not host copyrighted media files on its own servers.
        """.trimIndent(),
        termsOfUseTitle = "Terms of Use",
        termsOfUseDesc = "Guidelines and terms for using TechBoy TV",
        termsOfUseText = """
            1. PERSONAL USE
            TechBoy TV is provided for personal, non-commercial entertainment purposes only.
            
            2. NETWORK DATA
            Streaming and downloading videos require an internet connection. Standard carrier data charges may apply when not on Wi-Fi.
            
            3. UPDATES
            We continuously improve playback stability, performance, and user experience through app updates.
        """.trimIndent(),
        appInfoUpdates = "About & Updates",
        checkForUpdates = "Check for Updates",
        checkForUpdatesDesc = "Check if a newer version of TechBoy TV is available",
        checkingForUpdates = "Checking for updates...",
        appVersion = "App Version",
        shareApp = "Share App",
        shareAppDesc = "Invite friends to watch on TechBoy TV"
    )

    /**
     * A copy of EN with named overrides: fields listed here replace the English values, and every
     * other field keeps EN's text. For French, the unnamed fields include noDescription, the
     * empty-state texts for active and completed downloads, myListEmptyDesc, both Wi-Fi
     * descriptions, cacheCurrentSize, cacheClearedSuccess, the two legal texts,
     * checkForUpdatesDesc, checkingForUpdates and shareAppDesc. A French settings screen therefore
     * shows "Vider le cache" next to "App cache cleared successfully!".
     */
    private val FR = EN.copy(
        home = "Accueil",
        downloads = "Téléchargements",
        myList = "Ma Liste",
        settings = "Paramètres",
        searchPlaceholder = "Rechercher des films, séries...",
        searchTitle = "Rechercher un Film",
        searchHint = "Tapez le nom d'un film pour commencer...",
        noSearchResults = "Aucun film trouvé",
        notificationsTitle = "Notifications",
        markAllRead = "Tout marquer lu",
        noNotifications = "Aucune nouvelle notification",
        statusNew = "NOUVEAU",
        statusReady = "PRÊT",
        filterAll = "Tous",
        continueWatching = "Continuer à regarder",
        top10Today = "Top 10 Aujourd'hui 🔥",
        trendingNow = "Tendances",
        newReleases = "Nouveautés",
        genreAction = "Action",
        genreComedy = "Comédie",
        genreDrama = "Drame",
        genreHorror = "Horreur",
        genreSciFi = "Sci-Fi",
        genreRomance = "Romance",
        genreAnimation = "Animation",
        seeAll = "Voir tout",
        play = "Lire",
        pause = "Pause",
        download = "Télécharger",
        retry = "Réessayer",
        loadFailed = "Échec du chargement",
        pleaseCheckInternet = "Veuillez vérifier votre connexion Internet.",
        streamingServers = "Serveurs de lecture :",
        movieType = "Film",
        tvSeriesType = "Série TV",
        seasonLabel = "Saison",
        episodeLabel = "Épisode",
        movieDescription = "Synopsis",
        moreLikeThis = "Titres similaires",
        fullscreenBtn = "Plein écran",
        selectVideoSizeTitle = "Choisir la taille du fichier",
        calculatingStreamSizes = "Calcul des tailles réelles...",
        streamSizeVerified = "Tailles réelles vérifiées (Téléchargement direct)",
        startDownloadBtn = "Télécharger maintenant",
        cancelBtn = "Annuler",
        closeBtn = "Fermer",
        downloadStarted = "Téléchargement démarré !",
        downloadsDesc = "Gérez vos films téléchargés hors ligne",
        downloadingTab = "En cours",
        completedTab = "Terminés",
        resume = "Reprendre",
        deleteBtn = "Supprimer",
        saveToPhone = "Enregistrer",
        saved = "Enregistré",
        myListTitle = "Ma Liste",
        myListDesc = "Films sauvegardés pour plus tard",
        myListEmptyTitle = "Votre liste est vide",
        discoverMoviesBtn = "Parcourir les films",
        settingsTitle = "Paramètres",
        playbackQuality = "Qualité vidéo",
        defaultQuality = "Qualité par défaut",
        downloadsSection = "Téléchargements",
        wifiOnlySetting = "Télécharger en Wi-Fi uniquement",
        storageLocation = "Emplacement de stockage",
        storageAndCache = "Stockage et Cache",
        clearCache = "Vider le cache",
        appAppearance = "Apparence",
        darkModeTitle = "Mode Sombre",
        darkModeDescTrue = "Thème Sombre Cinéma (Activé)",
        darkModeDescFalse = "Thème Clair (Activé)",
        appLanguage = "Langue",
        changeLanguageBtn = "Langue de l'application",
        choosePreferredLanguage = "Choisir la langue",
        privacyAndTerms = "Confidentialité et Conditions",
        privacyPolicyTitle = "Politique de confidentialité",
        privacyPolicyDesc = "Protection de vos données et de votre appareil",
        termsOfUseTitle = "Conditions d'utilisation",
        termsOfUseDesc = "Règles d'utilisation de TechBoy TV",
        appInfoUpdates = "À propos et Mises à jour",
        checkForUpdates = "Vérifier les mises à jour",
        appVersion = "Version de l'application",
        shareApp = "Partager l'application"
    )

    /**
     * This is built the same way as FR, from EN.copy with named overrides, and leaves largely the
     * same fields in English. pipBtn is set to "PiP", which is identical to EN's value, so naming
     * it changes nothing. The strings only change text. Nothing in this object sets layout
     * direction, so right-to-left display of these values depends on code outside this object.
     */
    private val AR = EN.copy(
        home = "الرئيسية",
        downloads = "التنزيلات",
        myList = "قائمتي",
        settings = "الإعدادات",
        searchPlaceholder = "ابحث عن أفلام، مسلسلات...",
        searchTitle = "بحث الأفلام",
        searchHint = "اكتب اسم الفيلم للبحث الفوري...",
        noSearchResults = "لم يتم العثور على نتائج",
        notificationsTitle = "الإشعارات",
        markAllRead = "تحديد الكل كمقروء",
        noNotifications = "لا توجد إشعارات جديدة",
        statusNew = "جديد",
        statusReady = "جاهز",
        filterAll = "الكل",
        continueWatching = "متابعة المشاهدة",
        top10Today = "أفضل 10 اليوم 🔥",
        trendingNow = "الرائج الآن",
        newReleases = "أحدث الإصدارات",
        genreAction = "أكشن",
        genreComedy = "كوميديا",
        genreDrama = "دراما",
        genreHorror = "رعب",
        genreSciFi = "خيال علمي",
        genreRomance = "رومانسي",
        genreAnimation = "رسوم متحركة",
        seeAll = "عرض الكل",
        play = "تشغيل",
        pause = "إيقاف مؤقت",
        download = "تنزيل",
        retry = "إعادة المحاولة",
        loadFailed = "تعذر تحميل الأفلام",
        pleaseCheckInternet = "يرجى التحقق من اتصال الإنترنت والمحاولة مجدداً.",
        streamingServers = "خوادم المشاهدة:",
        movieType = "فيلم",
        tvSeriesType = "مسلسل",
        seasonLabel = "الموسم",
        episodeLabel = "الحلقة",
        movieDescription = "قصة الفيلم",
        moreLikeThis = "أفلام مشابهة",
        pipBtn = "PiP",
        fullscreenBtn = "ملء الشاشة",
        selectVideoSizeTitle = "اختر حجم وجودة الفيديو",
        calculatingStreamSizes = "جاري فحص الأحجام الحقيقية...",
        streamSizeVerified = "تم التحقق من الحجم الحقيقي (تنزيل مباشر)",
        startDownloadBtn = "ابدأ التنزيل الآن",
        cancelBtn = "إلغاء",
        closeBtn = "إغلاق",
        downloadStarted = "بدأ التنزيل! راجع قسم التنزيلات.",
        downloadsDesc = "شاهد وأدر الأفلام المحفوظة على هاتفك",
        downloadingTab = "قيد التنزيل",
        completedTab = "مكتملة",
        resume = "استئناف",
        deleteBtn = "حذف",
        saveToPhone = "حفظ بالهاتف",
        saved = "تم الحفظ",
        myListTitle = "قائمتي",
        myListDesc = "الأفلام المحفوظة للمشاهدة لاحقاً",
        myListEmptyTitle = "قائمتك فارغة حالياً",
        discoverMoviesBtn = "تصفح الأفلام الآن",
        settingsTitle = "الإعدادات",
        playbackQuality = "جودة الفيديو",
        defaultQuality = "الجودة الافتراضية",
        downloadsSection = "التنزيلات",
        wifiOnlySetting = "التنزيل عبر Wi-Fi فقط",
        storageLocation = "مكان التخزين",
        storageAndCache = "التخزين وذاكرة التخزين المؤقت",
        clearCache = "مسح ذاكرة التخزين المؤقت",
        appAppearance = "المظهر",
        darkModeTitle = "الوضع الداكن",
        darkModeDescTrue = "الوضع السينمائي الداكن (مفعل)",
        darkModeDescFalse = "الوضع الفاتح النهاري (مفعل)",
        appLanguage = "اللغة",
        changeLanguageBtn = "لغة التطبيق",
        choosePreferredLanguage = "اختر لغة التطبيق",
        privacyAndTerms = "الخصوصية والشروط",
        privacyPolicyTitle = "سياسة الخصوصية",
        privacyPolicyDesc = "كيف نحمي بياناتك وخصوصية جهازك",
        termsOfUseTitle = "شروط الاستخدام",
        termsOfUseDesc = "إرشادات وشروط استخدام TechBoy TV",
        appInfoUpdates = "حول التطبيق والتحديثات",
        checkForUpdates = "التحقق من التحديثات",
        appVersion = "إصدار التطبيق",
        shareApp = "مشاركة التطبيق"
    )

    /**
     * Names 46 fields, fewer than FR and AR. Besides the fields FR also leaves alone, this bundle
     * keeps English for searchHint, noSearchResults, noNotifications, the status badges,
     * loadFailed, pleaseCheckInternet, movieType, tvSeriesType, the season and episode labels, the
     * stream-size messages, downloadStarted, resume, the My List texts, and most storage and
     * update settings. For example, privacyPolicyTitle reads "Política de Privacidad", while
     * privacyPolicyDesc below it stays "How we protect your data and device privacy".
     */
    private val ES = EN.copy(
        home = "Inicio",
        downloads = "Descargas",
        myList = "Mi Lista",
        settings = "Ajustes",
        searchPlaceholder = "Buscar películas, series...",
        searchTitle = "Buscar Películas",
        notificationsTitle = "Notificaciones",
        markAllRead = "Marcar leído",
        filterAll = "Todo",
        continueWatching = "Continuar viendo",
        top10Today = "Top 10 Hoy 🔥",
        trendingNow = "Tendencias",
        newReleases = "Nuevos Lanzamientos",
        genreAction = "Acción",
        genreComedy = "Comedia",
        genreDrama = "Drama",
        genreHorror = "Terror",
        genreSciFi = "Ciencia Ficción",
        genreRomance = "Romance",
        genreAnimation = "Animación",
        seeAll = "Ver todo",
        play = "Reproducir",
        pause = "Pausar",
        download = "Descargar",
        retry = "Reintentar",
        streamingServers = "Servidores:",
        movieDescription = "Sinopsis",
        moreLikeThis = "Similares",
        selectVideoSizeTitle = "Seleccionar tamaño de video",
        startDownloadBtn = "Descargar ahora",
        cancelBtn = "Cancelar",
        closeBtn = "Cerrar",
        downloadingTab = "Descargando",
        completedTab = "Completados",
        deleteBtn = "Eliminar",
        settingsTitle = "Ajustes",
        appAppearance = "Apariencia",
        darkModeTitle = "Modo Oscuro",
        darkModeDescTrue = "Tema Oscuro Cine (Activado)",
        darkModeDescFalse = "Tema Claro (Activado)",
        appLanguage = "Idioma",
        changeLanguageBtn = "Idioma de la App",
        choosePreferredLanguage = "Elegir Idioma",
        privacyAndTerms = "Privacidad y Términos",
        privacyPolicyTitle = "Política de Privacidad",
        termsOfUseTitle = "Términos de Uso"
    )

    /**
     * This names the same 46 fields as ES, in the same order, so every other field comes from EN
     * unchanged. The downloads value is "Downloads", the same text as EN's, so that override has
     * no visible effect. A new field added to the bundle type reaches this copy only through EN's
     * value, unless it is also named here.
     */
    private val PT = EN.copy(
        home = "Início",
        downloads = "Downloads",
        myList = "Minha Lista",
        settings = "Configurações",
        searchPlaceholder = "Pesquisar filmes, séries...",
        searchTitle = "Pesquisar Filmes",
        notificationsTitle = "Notificações",
        markAllRead = "Marcar tudo lido",
        filterAll = "Todos",
        continueWatching = "Continuar assistindo",
        top10Today = "Top 10 Hoje 🔥",
        trendingNow = "Em Alta",
        newReleases = "Lançamentos",
        genreAction = "Ação",
        genreComedy = "Comédia",
        genreDrama = "Drama",
        genreHorror = "Terror",
        genreSciFi = "Ficção Científica",
        genreRomance = "Romance",
        genreAnimation = "Animação",
        seeAll = "Ver tudo",
        play = "Assistir",
        pause = "Pausar",
        download = "Baixar",
        retry = "Tentar novamente",
        streamingServers = "Servidores:",
        movieDescription = "Sinopse",
        moreLikeThis = "Títulos Semelhantes",
        selectVideoSizeTitle = "Escolher tamanho do vídeo",
        startDownloadBtn = "Baixar agora",
        cancelBtn = "Cancelar",
        closeBtn = "Fechar",
        downloadingTab = "Baixando",
        completedTab = "Concluídos",
        deleteBtn = "Excluir",
        settingsTitle = "Configurações",
        appAppearance = "Aparência",
        darkModeTitle = "Modo Escuro",
        darkModeDescTrue = "Tema Escuro Cinema (Ativado)",
        darkModeDescFalse = "Tema Claro (Ativado)",
        appLanguage = "Idioma",
        changeLanguageBtn = "Idioma do Aplicativo",
        choosePreferredLanguage = "Escolher Idioma",
        privacyAndTerms = "Privacidade e Termos",
        privacyPolicyTitle = "Política de Privacidade",
        termsOfUseTitle = "Termos de Uso"
    )

    /**
     * This names the same 46 fields as ES and PT, with every other field taken from EN.
     * privacyPolicyTitle keeps the English term in brackets after the Hindi text, whereas
     * privacyPolicyDesc and the policy body stay entirely English. download and downloads are set
     * to the same Hindi string.
     */
    private val HI = EN.copy(
        home = "होम",
        downloads = "डाउनलोड",
        myList = "मेरी सूची",
        settings = "सेटिंग्स",
        searchPlaceholder = "फ़िल्में, सीरीज़ खोजें...",
        searchTitle = "फ़िल्में खोजें",
        notificationsTitle = "सूचनाएं",
        markAllRead = "सभी पढ़े गए",
        filterAll = "सभी",
        continueWatching = "देखना जारी रखें",
        top10Today = "आज के टॉप 10 🔥",
        trendingNow = "ट्रेंडिंग",
        newReleases = "नई रिलीज़",
        genreAction = "एक्शन",
        genreComedy = "कॉमेडी",
        genreDrama = "ड्रामा",
        genreHorror = "हॉरर",
        genreSciFi = "साइंस-फिक्शन",
        genreRomance = "रोमांस",
        genreAnimation = "एनिमेशन",
        seeAll = "सभी देखें",
        play = "चलाएं",
        pause = "रोकें",
        download = "डाउनलोड",
        retry = "पुनः प्रयास करें",
        streamingServers = "सर्वर चुनें:",
        movieDescription = "कहानी",
        moreLikeThis = "मिलती-जुलती फ़िल्में",
        selectVideoSizeTitle = "वीडियो का आकार चुनें",
        startDownloadBtn = "अभी डाउनलोड करें",
        cancelBtn = "रद्द करें",
        closeBtn = "बंद करें",
        downloadingTab = "डाउनलोड हो रहा है",
        completedTab = "पूरा हुआ",
        deleteBtn = "हटाएं",
        settingsTitle = "सेटिंग्स",
        appAppearance = "दिखावट",
        darkModeTitle = "डार्क मोड",
        darkModeDescTrue = "डार्क सिनेमा थीम (चालू)",
        darkModeDescFalse = "लाइट मोड थीम (चालू)",
        appLanguage = "भाषा",
        changeLanguageBtn = "ऐप की भाषा",
        choosePreferredLanguage = "भाषा चुनें",
        privacyAndTerms = "गोपनीयता और शर्तें",
        privacyPolicyTitle = "गोपनीयता नीति (Privacy Policy)",
        termsOfUseTitle = "उपयोग की शर्तें"
    )

    /**
     * This names the same 46 fields as ES, PT and HI, with every other field taken from EN.
     * streamingServers ends in a full-width colon instead of the ASCII colon that EN uses. Any
     * code that checks or trims that suffix must treat the two characters as different.
     */
    private val ZH = EN.copy(
        home = "首页",
        downloads = "下载",
        myList = "我的片单",
        settings = "设置",
        searchPlaceholder = "搜索电影、剧集...",
        searchTitle = "搜索电影",
        notificationsTitle = "通知中心",
        markAllRead = "全部已读",
        filterAll = "全部",
        continueWatching = "继续观看",
        top10Today = "今日前十 🔥",
        trendingNow = "热门趋势",
        newReleases = "最新上映",
        genreAction = "动作",
        genreComedy = "喜剧",
        genreDrama = "剧情",
        genreHorror = "恐怖",
        genreSciFi = "科幻",
        genreRomance = "爱情",
        genreAnimation = "动画",
        seeAll = "查看全部",
        play = "播放",
        pause = "暂停",
        download = "下载",
        retry = "重试",
        streamingServers = "播放线路：",
        movieDescription = "剧情简介",
        moreLikeThis = "猜你喜欢",
        selectVideoSizeTitle = "选择视频清晰度与大小",
        startDownloadBtn = "立即下载",
        cancelBtn = "取消",
        closeBtn = "关闭",
        downloadingTab = "下载中",
        completedTab = "已完成",
        deleteBtn = "删除",
        settingsTitle = "设置",
        appAppearance = "外观主题",
        darkModeTitle = "深色模式",
        darkModeDescTrue = "影院深色主题（已开启）",
        darkModeDescFalse = "清新浅色主题（已开启）",
        appLanguage = "语言设置",
        changeLanguageBtn = "应用语言",
        choosePreferredLanguage = "选择应用语言",
        privacyAndTerms = "隐私与条款",
        privacyPolicyTitle = "隐私政策",
        termsOfUseTitle = "使用条款"
    )

    // currently active locale strings
    val current: LocalizedAppStrings
        get() = when (currentCode) {
            "sw" -> SW
            "en" -> EN
            "fr" -> FR
            "ar" -> AR
            "es" -> ES
            "pt" -> PT
            "hi" -> HI
            "zh" -> ZH
            else -> SW
        }

    // helper to dynamically translate categories based on code
    fun categoryLabel(key: String): String {
        // Reads the bundle once through `current`, which also reads currentCode and so subscribes
        // a calling composable to language changes. This lets every branch below take its field
        // from that one local instead of running the `when` in `current` again.
        val s = current
        // This is true only for the exact string "sw". It is not true when `current` resolved to
        // SW through its `else` branch. It picks between the hard-coded Swahili and English labels
        // below, which do not come from the bundles. As a result, FR, AR, ES, PT, HI and ZH all
        // get the English variant, for example "📺 Trending TV Series".
        val isSw = currentCode == "sw"
        // Matching is exact and case-sensitive. Both "All" and "all" map to filterAll, but
        // "action" matches nothing and is returned unchanged. Nollywood, Bollywood, K-Drama and
        // the three years give the same emoji-prefixed text in every language. The genres and the
        // trending/new rows take their text from the bundle. Any other key, including an empty
        // one, falls through to `else` and comes back as is. Traced for "fr": "Comedy" →
        // "Comédie", while "Turkish" → "🇹🇷 Turkish". For "sw": "Action" → "Action", because SW's
        // genreAction is English too.
        return when (key) {
            "Nollywood" -> "🇳🇬 Nollywood"
            "Bollywood" -> "🇮🇳 Bollywood"
            "K-Drama" -> "🇰🇷 K-Drama"
            "Turkish" -> if (isSw) "🇹🇷 Kituruki" else "🇹🇷 Turkish"
            "Kiswahili" -> if (isSw) "🇹🇿 Filamu Zilizotafsiriwa" else "🇹🇿 Swahili Dubbed"
            "2024" -> "📅 2024"
            "2025" -> "📅 2025"
            "2026" -> "📅 2026"
            "Action" -> s.genreAction
            "Comedy" -> s.genreComedy
            "Drama" -> s.genreDrama
            "Horror" -> s.genreHorror
            "Sci-Fi" -> s.genreSciFi
            "Romance" -> s.genreRomance
            "Animation" -> s.genreAnimation
            "All" -> s.filterAll
            "all" -> s.filterAll
            "Series" -> if (isSw) "📺 Series" else "📺 TV Series"
            "Trending Now" -> s.trendingNow
            "New Releases" -> s.newReleases
            "Trending Series" -> if (isSw) "📺 Series Zinazovuma Sasa" else "📺 Trending TV Series"
            "Popular Series" -> if (isSw) "🔥 Series Maarufu Duniani" else "🔥 Popular TV Series"
            else -> key
        }
    }
}
